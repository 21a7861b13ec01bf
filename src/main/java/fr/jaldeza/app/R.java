package fr.jaldeza.app;

public final class R {

    private R() {
        // Constantes uniquement.
    }

    public static final class raw {
        public static int jaldeza_intro = 0x7f0c0000;

        private raw() {
            // Constantes uniquement.
        }
    }

    public static final class drawable {
        public static int jaldeza_launcher_icon = 0x7f070050;
        public static int jaldeza_launcher_brand = 0x7f07004f;
        public static int jaldeza_notification_icon = 0x7f070051;
        public static int theme_preview_jaldeza_3 = 0x7f070083;
        public static int theme_preview_ambulance_100 = 0x7f070084;
        public static int theme_preview_passerelle_medicale = 0x7f070085;
        public static int theme_preview_spatial_medical = 0x7f070086;
        public static int theme_preview_urgence_nuit = 0x7f070087;
        public static int trauma_body_futuriste = 0x7f07008a;

        private drawable() {
            // Constantes uniquement.
        }
    }
    public static final class xml {
        public static int jaldeza_update_paths = 0x7f100000;
        public static int data_extraction_rules = 0x7f100001;

        private xml() {
            // Constantes uniquement.
        }
    }
    public static final class style {
        public static int Theme_JaldeZa = 0x7f0e00f9;

        private style() {
            // Constantes uniquement.
        }
    }
}
