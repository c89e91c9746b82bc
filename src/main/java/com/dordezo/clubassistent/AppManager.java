/*
 * Answers which features the app has with fixed false values. hasStanden and hasUitslagen follow
 * hasWedstrijden, and getNavigationDrawerBuilder returns a new NavigationDrawerBuilder on each
 * call.
 */
package com.dordezo.clubassistent;

public class AppManager {
    public NavigationDrawerBuilder getNavigationDrawerBuilder(){
        return new NavigationDrawerBuilder();
    }
    public boolean hasWedstrijden(){
        return false;
    }
    public boolean usesFavorieten() {
        return false;
    }
    public boolean hasStanden() {
        return hasWedstrijden();
    }
    public boolean hasUitslagen() {
        return hasWedstrijden();
    }
    public boolean hasOpstellingen() {
        return false;
    }
}
