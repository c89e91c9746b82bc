/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.dordezo.clubassistent.push;

public class CalendarEventHandler {
}
