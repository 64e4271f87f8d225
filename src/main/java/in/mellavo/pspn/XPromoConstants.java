package in.mellavo.pspn;

import in.mellavo.PSPNGameSpecific;

/**
 * The games whose shared data FetchSharedData reads when Dart passes no lists: this game alone.
 */
public class XPromoConstants {
    public static final int[] PSGAMEIDS = {PSPNGameSpecific.GAME_ID};
    public static final String[] PSGamesPackageIds = {"in.mellavo.jigsaw_puzzle"};
}
