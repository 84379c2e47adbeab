package pranav.apps.amazing.imagecompressor;

/**
 * One picked image of the Multiple screen: its readable size and its Uri as a string.
 */
public class ImageClass {

    private final String size;
    private final String uri;

    public ImageClass(String size, String uri) {
        this.size = size;
        this.uri = uri;
    }

    public String getSize() {
        return size;
    }

    public String getUri() {
        return uri;
    }
}
