/*
 * Holds the branding of one app: site, name, domain, icon URL, colour strings and an analytics
 * value. Colours are stored as strings and parsed into Android colour ints on every get, so a bad
 * value only fails when it is read. The constructor can download the icon into a byte array. That
 * array is not transient, so it is serialized with the object, and getIconBitmap decodes it,
 * falling back to the bundled icon.
 */
package com.dordezo.clubassistent.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.dordezo.clubassistent.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;

/**
 * Class welke per app ingesteld kan worden
 */
public class ClubApp implements Serializable{

    private static final long serialVersionUID = -5472561486325773157L;

    private String clubassistent_site;
    private String name;
    private String domain;
    private String icon; //Url
    /**
     * Raw downloaded bytes, not a decoded image; null until getIconInputStreamByteArray or
     * setIconByteArray fills it.
     */
    private byte[] icon_byte_array; //Bitmap icon
    private String header_color;
    private String header_text_color;
    private String sub_header_color;
    private String sub_header_text_color;
    private String content_color;
    private String row_color;
    private String button_color;
    private String button_text_color;
    private String analytics;

    /**
     * icon must not be null, because equals is called on it. The value "false" clears the icon URL
     * and skips the download. With convertIcon true the icon is fetched here synchronously, and
     * any IOException escapes the constructor, which involves network I/O on the calling thread.
     */
    public ClubApp(String clubassistent_site,
                   String name,
                   String domain,
                   String icon,
                   String header_color,
                   String header_text_color,
                   String sub_header_color,
                   String sub_header_text_color,
                   String content_color,
                   String row_color,
                   String button_color,
                   String button_text_color,
                   String analytics,
                   boolean convertIcon) throws IOException {
        this.clubassistent_site = clubassistent_site;
        this.name = name;
        this.domain = domain;
        this.icon = icon;
        this.header_color = header_color;
        this.header_text_color = header_text_color;
        this.sub_header_color = sub_header_color;
        this.sub_header_text_color = sub_header_text_color;
        this.content_color = content_color;
        this.row_color = row_color;
        this.button_color = button_color;
        this.button_text_color = button_text_color;
        this.analytics = analytics;

        //Afbeelding mag wel niet worden ingesteld
        if(icon.equals("false")) {
            this.icon = null;
        }else if(convertIcon) {
            getIconInputStreamByteArray();
        }
    }

    public String getClubassistentSite() {
        return clubassistent_site;
    }
    public void setClubassistentSite(String clubassistent_site) {
        this.clubassistent_site = clubassistent_site;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getDomain() {
        return domain;
    }
    public void setDomain(String domain) {
        this.domain = domain;
    }
    public String getIcon() {
        return icon;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }
    /**
     * Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a few colour names and throws
     * IllegalArgumentException otherwise; every int colour getter below behaves the same way.
     */
    public int getHeaderColor() {
        return Color.parseColor(header_color);
    }
    public void setHeaderColor(String header_color) {
        this.header_color = header_color;
    }
    public int getHeaderTextColor() {
        return Color.parseColor(header_text_color);
    }
    public void setHeaderTextColor(String header_text_color) {
        this.header_text_color = header_text_color;
    }
    public int getSubHeaderColor() {
        return Color.parseColor(sub_header_color);
    }
    public void setSubHeaderColor(String sub_header_color) {
        this.sub_header_color = sub_header_color;
    }
    public int getSubHeaderTextColor() {
        return Color.parseColor(sub_header_text_color);
    }
    public void setSubHeaderTextColor(String sub_header_text_color) {
        this.sub_header_text_color = sub_header_text_color;
    }
    public int getContentColor() {
        return Color.parseColor(content_color);
    }
    /**
     * Returns the stored string without parsing it, so unlike getContentColor it never throws on a
     * malformed value.
     */
    public String getContentColorRGB() {
        return content_color;
    }
    public void setContentColor(String content_color) {
        this.content_color = content_color;
    }
    public int getRowColor() {
        return Color.parseColor(row_color);
    }
    public void setRowColor(String row_color) {
        this.row_color = row_color;
    }
    public int getButtonColor() {
        return Color.parseColor(button_color);
    }
    public void setButtonColor(String button_color) {
        this.button_color = button_color;
    }
    public int getButtonTextColor() {
        return Color.parseColor(button_text_color);
    }
    public void setButtonTextColor(String button_text_color) {
        this.button_text_color = button_text_color;
    }
    public String getAnalytics() {
        return analytics;
    }
    public void setAnalytics(String analytics) {
        this.analytics = analytics;
    }
    /*
    * Get icon bitmap from the downloaded icon bytes
    */
    public Bitmap getIconBitmap(Context activity) {
        Bitmap bitmap = null;
        // Downloaded bytes take precedence over the resource. The fallback applies when no bytes
        // were stored or they are no image, e.g. an error page.
        if(icon_byte_array != null) {
            Bitmap bmIcon = BitmapFactory.decodeByteArray(icon_byte_array, 0, icon_byte_array.length);
            if(bmIcon != null) bitmap = Bitmap.createBitmap(bmIcon);
        }
        //Dummy icon if no icon was selected
        if(bitmap == null) {
            bitmap = BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.icon);
        }
        return bitmap;
    }

    public byte[] getIconByteArray() {
        return icon_byte_array;
    }

    public void setIconByteArray(byte[] icon_byte_array) {
        this.icon_byte_array = icon_byte_array;
    }

    /**
     * Returns nothing; the result lands in icon_byte_array. The stream is read in 1024-byte chunks
     * until read returns -1, and only len bytes of each chunk are written because a read can fill
     * the buffer partly. For example, a 2500-byte icon arrives as 1024, 1024 and 452 bytes.
     */
    public void getIconInputStreamByteArray() throws IOException {
        URL url_value = new URL(getIcon());
        InputStream inputStream = url_value.openConnection().getInputStream();

        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        inputStream.close();

        // The field is only replaced after the whole stream has been read, so an IOException
        // during reading leaves the earlier bytes in place.
        icon_byte_array = byteBuffer.toByteArray();
    }
}
