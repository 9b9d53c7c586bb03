package androidx.navigation.common;

public final class R {
  private R() {
  }

  public static final class attr {
    private attr() {
    }

    public static int action = 2130968576;

    public static int argType = 2130968638;

    public static int destination = 2130968988;

    public static int enterAnim = 2130969042;

    public static int exitAnim = 2130969053;

    public static int launchSingleTop = 2130969245;

    public static int mimeType = 2130969404;

    public static int nullable = 2130969465;

    public static int popEnterAnim = 2130969510;

    public static int popExitAnim = 2130969511;

    public static int popUpTo = 2130969512;

    public static int popUpToInclusive = 2130969513;

    public static int popUpToSaveState = 2130969514;

    public static int restoreState = 2130969543;

    public static int route = 2130969548;

    public static int startDestination = 2130969631;

    public static int uri = 2130969839;
  }

  public static final class styleable {
    private styleable() {
    }

    public static int[] NavAction = {
  16842960, 2130968988, 2130969042, 2130969053, 2130969245,
  2130969510, 2130969511, 2130969512, 2130969513, 2130969514,
  2130969543
};

    public static int NavAction_android_id = 0;

    public static int NavAction_destination = 1;

    public static int NavAction_enterAnim = 2;

    public static int NavAction_exitAnim = 3;

    public static int NavAction_launchSingleTop = 4;

    public static int NavAction_popEnterAnim = 5;

    public static int NavAction_popExitAnim = 6;

    public static int NavAction_popUpTo = 7;

    public static int NavAction_popUpToInclusive = 8;

    public static int NavAction_popUpToSaveState = 9;

    public static int NavAction_restoreState = 10;

    public static int[] NavArgument = {
  16842755, 16843245, 2130968638, 2130969465
};

    public static int NavArgument_android_defaultValue = 1;

    public static int NavArgument_android_name = 0;

    public static int NavArgument_argType = 2;

    public static int NavArgument_nullable = 3;

    public static int[] NavDeepLink = {
  16844014, 2130968576, 2130969404, 2130969839
};

    public static int NavDeepLink_action = 1;

    public static int NavDeepLink_android_autoVerify = 0;

    public static int NavDeepLink_mimeType = 2;

    public static int NavDeepLink_uri = 3;

    public static int[] NavGraphNavigator = {
  2130969631
};

    public static int NavGraphNavigator_startDestination = 0;

    public static int[] Navigator = {
  16842753, 16842960, 2130969548
};

    public static int Navigator_android_id = 1;

    public static int Navigator_android_label = 0;

    public static int Navigator_route = 2;
  }
}
