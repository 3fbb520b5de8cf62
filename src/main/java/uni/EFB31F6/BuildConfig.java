package uni.EFB31F6;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "uni.EFB31F6";
  public static final String BUILD_TYPE = "release";
  public static final String OAK = "YOUR_OAK";
  public static final String UTSVersion = "45464233314636";
  public static final int VERSION_CODE = 104;
  public static final String VERSION_NAME = "1.0.4";
}
