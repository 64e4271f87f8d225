package in.mellavo.common.flutter;

/**
 * Tells PSUtil whether the app is moving into a Flutter view, so that the resume is not counted
 * as the app coming back.
 */
public class FlutterViewActivity {
    public static boolean isMovingToFlutter = false;
}
