package calmerix.com.quotemaker.classes;

public class Constant {
    // The API and its S3 storage are served on this machine (see stubs/ and the README).
    public static final String API_URL = "http://localhost:8089/api";
    public static final String PROFILE_URL = "https://localhost:8443/quoteuserprofile/";
    public static final int NO_INTERNET_CODE = -1;
}
