package d1;

/** Stand-in for an entry of the "more apps" cross-promotion list. */
public class a_2 {
    private final String icon;
    private final String title;
    private final String link;

    public a_2(String icon, String title, String link) {
        this.icon = icon;
        this.title = title;
        this.link = link;
    }

    /** The icon's address. */
    public String a() {
        return icon;
    }

    /** The app's title. */
    public String b() {
        return title;
    }

    /** The app's link. */
    public String c() {
        return link;
    }
}
