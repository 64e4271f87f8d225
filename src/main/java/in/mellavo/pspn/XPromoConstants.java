package in.mellavo.pspn;

/**
 * The games whose shared data FetchSharedData reads when Dart passes no lists: this game alone.
 */
public class XPromoConstants {
    public static final int[] PSGAMEIDS = {24};
    public static final String[] PSGamesPackageIds = {"in.mellavo.jigsaw_puzzle"};
}
