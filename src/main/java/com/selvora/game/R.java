package com.selvora.game;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int staticSplashScreenBackgroundColor = 0x7f04005b;
    }

    public static final class id {
        private id() {
        }

        public static final int unitySurfaceView = 0x7f07014e;
    }

    public static final class string {
        private string() {
        }

        public static final int game_view_content_description = 0x7f0c001d;
    }

    public static final class style {
        private style() {
        }

        public static final int BaseUnityTheme = 0x7f0d00a1;
        public static final int UnityThemeSelector = 0x7f0d0124;
        public static final int UnityThemeSelector_Translucent = 0x7f0d0125;
    }
}
