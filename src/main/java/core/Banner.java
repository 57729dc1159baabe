/*
 * A plain mutable holder of three strings, filled through setters and read by BannerAdapter when
 * it binds a row and when a row is tapped.
 */
package core;

/**
 * A banner of the home screen: the image to show, a title for it and the link a tap opens.
 */
public class Banner {
    /**
     * May be null or empty; the row then shows the default picture.
     */
    private String imageUrl;
    private String title;
    private String link;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
