/*
 * Holds the images, layouts and texts for a custom notification and builds its two RemoteViews.
 * The constructor loads defaults for the large icon bitmap, small icon, call-to-action image and
 * the generic large and small layouts. Setters then override single values, and generateBigView
 * and generateSmallView copy the current ids into new RemoteViews each time they are called.
 */
package in.mellavo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import in.mellavo.jigsaw_puzzle.R;

class NotificationParams {
    /**
     * Unlike the defaulted fields, iconResource, background and both text images start at 0 until
     * a setter runs. The view builders pass them to setImageViewResource as they are.
     */
    int iconResource;
    private String title;
    private Bitmap largeIcon;
    private int smallIconResource;

    int smallTextImage;
    int largeTextImage;
    int background;
    int bigViewResource;
    int smallViewResource;
    int ctaIcon;
    private String message;
    Context context;
    /**
     * Cached in the constructor and used by setLargeIcon(int) to decode bitmaps.
     */
    private Resources resources;


    private int notifType;
    private String notifTrackingName;

    public String getNotifTrackingName() {
        return notifTrackingName;
    }

    public void setNotifTrackingName(String notifTrackingName) {
        this.notifTrackingName = notifTrackingName;
    }

    public int getNotifType() {
        return notifType;
    }

    public void setNotifType(int notifType) {
        this.notifType = notifType;
    }

    public Bitmap getLargeIcon() {
        return largeIcon;
    }

    public void setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
    }

    /**
     * Decodes right away. BitmapFactory returns null if the resource cannot be decoded as a
     * bitmap, so the icon can become null.
     */
    public void setLargeIcon(int largeIconResource ) {
        this.largeIcon = BitmapFactory.decodeResource(resources, largeIconResource);
    }

    public int getSmallIconResource() {
        return smallIconResource;
    }

    public void setSmallIconResource(int smallIconResource) {
        this.smallIconResource = smallIconResource;
    }

    public void setCTAIcon(int res){

        ctaIcon = res;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }


    public void setLargeTextImage(int largeTextImage) {
        this.largeTextImage = largeTextImage;
    }

    public void setSmallTextImage(int smallTextImage) {
        this.smallTextImage = smallTextImage;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public void setBigViewResource(int bigViewResource) {
        this.bigViewResource = bigViewResource;
    }

    public void setSmallViewResource(int smallViewResource) {
        this.smallViewResource = smallViewResource;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }


    public void setMessage(String message){
        this.message = message;
    }


    /**
     * title starts as an empty string, but message has no default and stays null until setMessage
     * is called.
     */
    public NotificationParams(Context context) {
        this.context = context;
        resources = context.getResources();
        title = "";
        largeIcon = BitmapFactory.decodeResource(resources, R.drawable.notif_wordlogo);
        smallIconResource = R.mipmap.icon_notif;
        ctaIcon = R.drawable.notif_cta_play_now;
        bigViewResource = R.layout.generic_notif_large;
        smallViewResource = R.layout.generic_notif_small;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Both views share the background, icon and call-to-action images. The big view takes
     * largeTextImage and the small view takes smallTextImage.
     */
    public RemoteViews generateBigView(){
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), bigViewResource);
        remoteViews.setImageViewResource(R.id.notif_large_bg, background);
        remoteViews.setImageViewResource(R.id.notif_large_icon, iconResource);
        remoteViews.setImageViewResource(R.id.notif_large_text, largeTextImage);
        remoteViews.setImageViewResource(R.id.notif_large_cta, ctaIcon);
        return remoteViews;
    }

    public RemoteViews generateSmallView(){
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), smallViewResource);
        remoteViews.setImageViewResource(R.id.notif_small_bg, background);
        remoteViews.setImageViewResource(R.id.notif_small_icon, iconResource);
        remoteViews.setImageViewResource(R.id.notif_small_text, smallTextImage);
        remoteViews.setImageViewResource(R.id.notif_small_cta, ctaIcon);
        return remoteViews;
    }
}
