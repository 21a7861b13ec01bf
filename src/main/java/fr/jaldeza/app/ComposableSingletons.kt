package fr.jaldeza.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Composable singletons for [MainActivity].
 */
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$MainActivityKt` {
    internal val lambda_1: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1967748318,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure) as (Composer, Int) -> Unit

    internal val lambda_2: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -167478181,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure112) as (Composer, Int) -> Unit

    internal val lambda_3: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1188828081,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure123) as (RowScope, Composer, Int) -> Unit

    internal val lambda_4: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1254106390,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure134) as (Composer, Int) -> Unit

    internal val lambda_5: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -765025631,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure145) as (RowScope, Composer, Int) -> Unit

    internal val lambda_6: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 111709118,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure156) as (Composer, Int) -> Unit

    internal val lambda_7: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1582942325,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure167) as (RowScope, Composer, Int) -> Unit

    internal val lambda_8: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -908910074,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure178) as (RowScope, Composer, Int) -> Unit

    internal val lambda_9: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 783144417,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure189) as (Composer, Int) -> Unit

    internal val lambda_10: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 593144368,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure2) as (Composer, Int) -> Unit

    internal val lambda_11: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 769472625,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure13) as (Composer, Int) -> Unit

    internal val lambda_12: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1635471562,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure24) as (RowScope, Composer, Int) -> Unit

    internal val lambda_13: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1859697826,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure35) as (Composer, Int) -> Unit

    internal val lambda_14: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 654664411,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure46) as (RowScope, Composer, Int) -> Unit

    internal val lambda_15: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -348417660,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure57) as (RowScope, Composer, Int) -> Unit

    internal val lambda_16: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -580095335,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure68) as (RowScope, Composer, Int) -> Unit

    internal val lambda_17: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1574948890,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure79) as (RowScope, Composer, Int) -> Unit

    internal val lambda_18: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -103568080,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure90) as (RowScope, Composer, Int) -> Unit

    internal val lambda_19: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -229355506,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure101) as (RowScope, Composer, Int) -> Unit

    internal val lambda_20: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 752504066,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure113) as (Composer, Int) -> Unit

    internal val lambda_21: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -162110273,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure114) as (RowScope, Composer, Int) -> Unit

    internal val lambda_22: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -488018791,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure115) as (Composer, Int) -> Unit

    internal val lambda_23: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -619657342,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure116) as (Composer, Int) -> Unit

    internal val lambda_24: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1411752993,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure117) as (Composer, Int) -> Unit

    internal val lambda_25: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 2136774366,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure118) as (Composer, Int) -> Unit

    internal val lambda_26: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1166481819,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure119) as (RowScope, Composer, Int) -> Unit

    internal val lambda_27: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 319967126,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure120) as (RowScope, Composer, Int) -> Unit

    internal val lambda_28: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1325896172,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure121) as (Composer, Int) -> Unit

    internal val lambda_29: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1075442512,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure122) as (RowScope, Composer, Int) -> Unit

    internal val lambda_30: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -2042931415,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure124) as (Composer, Int) -> Unit

    internal val lambda_31: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1318681544,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure125) as (Composer, Int) -> Unit

    internal val lambda_32: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -216394306,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure126) as (RowScope, Composer, Int) -> Unit

    internal val lambda_33: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1746787441,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure127) as (RowScope, Composer, Int) -> Unit

    internal val lambda_34: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1296514602,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure128) as (Composer, Int) -> Unit

    internal val lambda_35: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 363160265,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure129) as (Composer, Int) -> Unit

    internal val lambda_36: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1009320140,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure130) as (RowScope, Composer, Int) -> Unit

    internal val lambda_37: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 481034307,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure131) as (RowScope, Composer, Int) -> Unit

    internal val lambda_38: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 194237768,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure132) as (Composer, Int) -> Unit

    internal val lambda_39: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -373734455,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure133) as (Composer, Int) -> Unit

    internal val lambda_40: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1715063940,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure135) as (RowScope, Composer, Int) -> Unit

    internal val lambda_41: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1043606660,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure136) as (RowScope, Composer, Int) -> Unit

    internal val lambda_42: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1665730747,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure137) as (RowScope, Composer, Int) -> Unit

    internal val lambda_43: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1289684844,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure138) as (RowScope, Composer, Int) -> Unit

    internal val lambda_44: (ColumnScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -684544502,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure139) as (ColumnScope, Composer, Int) -> Unit

    internal val lambda_45: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -2099038082,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure140) as (RowScope, Composer, Int) -> Unit

    internal val lambda_46: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1324730686,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure141) as (RowScope, Composer, Int) -> Unit

    internal val lambda_47: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 785212507,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure142) as (Composer, Int) -> Unit

    internal val lambda_48: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1458615981,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure143) as (RowScope, Composer, Int) -> Unit

    internal val lambda_49: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 2062558395,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure144) as (RowScope, Composer, Int) -> Unit

    internal val lambda_50: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1193468916,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure146) as (RowScope, Composer, Int) -> Unit

    internal val lambda_51: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 742703693,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure147) as (RowScope, Composer, Int) -> Unit

    internal val lambda_52: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -2038156248,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure148) as (Composer, Int) -> Unit

    internal val lambda_53: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 449649776,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure149) as (RowScope, Composer, Int) -> Unit

    internal val lambda_54: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 956218982,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure150) as (RowScope, Composer, Int) -> Unit

    internal val lambda_55: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1977249971,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure151) as (RowScope, Composer, Int) -> Unit

    internal val lambda_56: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1775574321,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure152) as (RowScope, Composer, Int) -> Unit

    internal val lambda_57: (ColumnScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 832761823,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure153) as (ColumnScope, Composer, Int) -> Unit

    internal val lambda_58: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1178934824,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure154) as (RowScope, Composer, Int) -> Unit

    internal val lambda_59: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 718340956,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure155) as (RowScope, Composer, Int) -> Unit

    internal val lambda_60: (ColumnScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 730876725,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure157) as (ColumnScope, Composer, Int) -> Unit

    internal val lambda_61: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1410117462,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure158) as (RowScope, Composer, Int) -> Unit

    internal val lambda_62: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 732624577,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure159) as (RowScope, Composer, Int) -> Unit

    internal val lambda_63: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1820891587,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure160) as (RowScope, Composer, Int) -> Unit

    internal val lambda_64: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1859051378,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure161) as (RowScope, Composer, Int) -> Unit

    internal val lambda_65: (HomeModuleTile, () -> Unit, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -930318877,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure162) as (HomeModuleTile, () -> Unit, Composer, Int) -> Unit

    internal val lambda_66: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -371518071,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure163) as (RowScope, Composer, Int) -> Unit

    internal val lambda_67: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 463524683,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure164) as (RowScope, Composer, Int) -> Unit

    internal val lambda_68: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 498815322,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure165) as (RowScope, Composer, Int) -> Unit

    internal val lambda_69: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 342730079,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure166) as (Composer, Int) -> Unit

    internal val lambda_70: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 74319216,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure168) as (Composer, Int) -> Unit

    internal val lambda_71: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 691688276,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure169) as (Composer, Int) -> Unit

    internal val lambda_72: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 708028555,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure170) as (Composer, Int) -> Unit

    internal val lambda_73: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1022445621,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure171) as (Composer, Int) -> Unit

    internal val lambda_74: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1795660610,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure172) as (Composer, Int) -> Unit

    internal val lambda_75: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 2041229132,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure173) as (Composer, Int) -> Unit

    internal val lambda_76: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 564368067,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure174) as (Composer, Int) -> Unit

    internal val lambda_77: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1608625433,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure175) as (Composer, Int) -> Unit

    internal val lambda_78: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1455049320,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure176) as (Composer, Int) -> Unit

    internal val lambda_79: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 223756777,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure177) as (Composer, Int) -> Unit

    internal val lambda_80: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1007535766,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure179) as (Composer, Int) -> Unit

    internal val lambda_81: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 313092359,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure180) as (RowScope, Composer, Int) -> Unit

    internal val lambda_82: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -506081360,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure181) as (RowScope, Composer, Int) -> Unit

    internal val lambda_83: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 2133373854,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure182) as (RowScope, Composer, Int) -> Unit

    internal val lambda_84: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 778540826,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure183) as (RowScope, Composer, Int) -> Unit

    internal val lambda_85: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -127336178,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure184) as (RowScope, Composer, Int) -> Unit

    internal val lambda_86: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1234752754,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure185) as (RowScope, Composer, Int) -> Unit

    internal val lambda_87: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1878898101,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure186) as (RowScope, Composer, Int) -> Unit

    internal val lambda_88: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1324614379,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure187) as (RowScope, Composer, Int) -> Unit

    internal val lambda_89: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1016235610,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure188) as (RowScope, Composer, Int) -> Unit

    internal val lambda_90: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 14315712,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure190) as (RowScope, Composer, Int) -> Unit

    internal val lambda_91: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -736295497,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure191) as (RowScope, Composer, Int) -> Unit

    internal val lambda_92: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 754273208,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure192) as (RowScope, Composer, Int) -> Unit

    internal val lambda_93: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 988971218,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure193) as (RowScope, Composer, Int) -> Unit

    internal val lambda_94: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -382418755,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure194) as (RowScope, Composer, Int) -> Unit

    internal val lambda_95: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1979385811,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure195) as (RowScope, Composer, Int) -> Unit

    internal val lambda_96: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1635221251,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure196) as (RowScope, Composer, Int) -> Unit

    internal val lambda_97: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 467551290,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure197) as (RowScope, Composer, Int) -> Unit

    internal val lambda_98: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1059652805,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure198) as (RowScope, Composer, Int) -> Unit

    internal val lambda_99: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 786379580,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure199) as (RowScope, Composer, Int) -> Unit

    internal val lambda_100: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1454162438,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure3) as (RowScope, Composer, Int) -> Unit

    internal val lambda_101: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1918371101,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure4) as (RowScope, Composer, Int) -> Unit

    internal val lambda_102: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -487853011,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure5) as (RowScope, Composer, Int) -> Unit

    internal val lambda_103: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1364970906,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure6) as (RowScope, Composer, Int) -> Unit

    internal val lambda_104: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 787571602,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure7) as (RowScope, Composer, Int) -> Unit

    internal val lambda_105: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1432588814,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure8) as (RowScope, Composer, Int) -> Unit

    internal val lambda_106: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1919474430,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure9) as (Composer, Int) -> Unit

    internal val lambda_107: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -521867315,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure10) as (Composer, Int) -> Unit

    internal val lambda_108: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 43988041,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure11) as (RowScope, Composer, Int) -> Unit

    internal val lambda_109: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1175879861,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure12) as (Composer, Int) -> Unit

    internal val lambda_110: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -321700362,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure14) as (RowScope, Composer, Int) -> Unit

    internal val lambda_111: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 892868141,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure15) as (RowScope, Composer, Int) -> Unit

    internal val lambda_112: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 305580808,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure16) as (RowScope, Composer, Int) -> Unit

    internal val lambda_113: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1109427565,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure17) as (RowScope, Composer, Int) -> Unit

    internal val lambda_114: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1412404528,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure18) as (RowScope, Composer, Int) -> Unit

    internal val lambda_115: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1187969339,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure19) as (RowScope, Composer, Int) -> Unit

    internal val lambda_116: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 14387250,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure20) as (RowScope, Composer, Int) -> Unit

    internal val lambda_117: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 850079519,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure21) as (RowScope, Composer, Int) -> Unit

    internal val lambda_118: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1942986221,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure22) as (RowScope, Composer, Int) -> Unit

    internal val lambda_119: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1548736246,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure23) as (RowScope, Composer, Int) -> Unit

    internal val lambda_120: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1184805531,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure25) as (RowScope, Composer, Int) -> Unit

    internal val lambda_121: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 167852292,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure26) as (RowScope, Composer, Int) -> Unit

    internal val lambda_122: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1068656961,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure27) as (RowScope, Composer, Int) -> Unit

    internal val lambda_123: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 46409721,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure28) as (RowScope, Composer, Int) -> Unit

    internal val lambda_124: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1498051460,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure29) as (Composer, Int) -> Unit

    internal val lambda_125: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 2029536435,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure30) as (Composer, Int) -> Unit

    internal val lambda_126: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 827414113,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure31) as (Composer, Int) -> Unit

    internal val lambda_127: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1790678872,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure32) as (Composer, Int) -> Unit

    internal val lambda_128: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -743011655,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure33) as (RowScope, Composer, Int) -> Unit

    internal val lambda_129: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -507957303,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure34) as (RowScope, Composer, Int) -> Unit

    internal val lambda_130: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 89520302,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure36) as (RowScope, Composer, Int) -> Unit

    internal val lambda_131: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -589210433,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure37) as (RowScope, Composer, Int) -> Unit

    internal val lambda_132: (ColumnScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 2007032797,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure38) as (ColumnScope, Composer, Int) -> Unit

    internal val lambda_133: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1960311090,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure39) as (RowScope, Composer, Int) -> Unit

    internal val lambda_134: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1454464809,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure40) as (RowScope, Composer, Int) -> Unit

    internal val lambda_135: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1236139971,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure41) as (RowScope, Composer, Int) -> Unit

    internal val lambda_136: (ColumnScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -628017508,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure42) as (ColumnScope, Composer, Int) -> Unit

    internal val lambda_137: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1050445058,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure43) as (RowScope, Composer, Int) -> Unit

    internal val lambda_138: (HomeModuleTile, () -> Unit, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -737639396,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure44) as (HomeModuleTile, () -> Unit, Composer, Int) -> Unit

    internal val lambda_139: (ColumnScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1169032047,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure45) as (ColumnScope, Composer, Int) -> Unit

    internal val lambda_140: (ColumnScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -522150551,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure47) as (ColumnScope, Composer, Int) -> Unit

    internal val lambda_141: (ColumnScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 166633994,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure48) as (ColumnScope, Composer, Int) -> Unit

    internal val lambda_142: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -260970998,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure49) as (RowScope, Composer, Int) -> Unit

    internal val lambda_143: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1090678408,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure50) as (RowScope, Composer, Int) -> Unit

    internal val lambda_144: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 2088406593,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure51) as (RowScope, Composer, Int) -> Unit

    internal val lambda_145: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1479337109,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure52) as (RowScope, Composer, Int) -> Unit

    internal val lambda_146: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1763918121,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure53) as (RowScope, Composer, Int) -> Unit

    internal val lambda_147: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1598713395,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure54) as (RowScope, Composer, Int) -> Unit

    internal val lambda_148: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1941249965,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure55) as (RowScope, Composer, Int) -> Unit

    internal val lambda_149: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -982496332,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure56) as (RowScope, Composer, Int) -> Unit

    internal val lambda_150: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1438524167,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure58) as (Composer, Int) -> Unit

    internal val lambda_151: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 375485608,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure59) as (RowScope, Composer, Int) -> Unit

    internal val lambda_152: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1497727929,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure60) as (RowScope, Composer, Int) -> Unit

    internal val lambda_153: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1988117802,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure61) as (RowScope, Composer, Int) -> Unit

    internal val lambda_154: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1826343055,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure62) as (RowScope, Composer, Int) -> Unit

    internal val lambda_155: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1124300177,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure63) as (RowScope, Composer, Int) -> Unit

    internal val lambda_156: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1173622552,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure64) as (RowScope, Composer, Int) -> Unit

    internal val lambda_157: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 828706807,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure65) as (RowScope, Composer, Int) -> Unit

    internal val lambda_158: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -265922379,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure66) as (RowScope, Composer, Int) -> Unit

    internal val lambda_159: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 437048492,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure67) as (RowScope, Composer, Int) -> Unit

    internal val lambda_160: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 242304984,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure69) as (RowScope, Composer, Int) -> Unit

    internal val lambda_161: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -741200433,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure70) as (RowScope, Composer, Int) -> Unit

    internal val lambda_162: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1819773894,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure71) as (RowScope, Composer, Int) -> Unit

    internal val lambda_163: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1960789067,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure72) as (RowScope, Composer, Int) -> Unit

    internal val lambda_164: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1316745919,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure73) as (RowScope, Composer, Int) -> Unit

    internal val lambda_165: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1475612861,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure74) as (RowScope, Composer, Int) -> Unit

    internal val lambda_166: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1645245198,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure75) as (RowScope, Composer, Int) -> Unit

    internal val lambda_167: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1443796272,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure76) as (RowScope, Composer, Int) -> Unit

    internal val lambda_168: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1212854314,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure77) as (RowScope, Composer, Int) -> Unit

    internal val lambda_169: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1010052685,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure78) as (RowScope, Composer, Int) -> Unit

    internal val lambda_170: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -178766039,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure80) as (RowScope, Composer, Int) -> Unit

    internal val lambda_171: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1895282110,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure81) as (Composer, Int) -> Unit

    internal val lambda_172: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -235366003,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure82) as (RowScope, Composer, Int) -> Unit

    internal val lambda_173: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 504923230,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure83) as (RowScope, Composer, Int) -> Unit

    internal val lambda_174: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 630078969,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure84) as (Composer, Int) -> Unit

    internal val lambda_175: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 415249816,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure85) as (Composer, Int) -> Unit

    internal val lambda_176: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1692247836,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure86) as (RowScope, Composer, Int) -> Unit

    internal val lambda_177: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -305636107,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure87) as (RowScope, Composer, Int) -> Unit

    internal val lambda_178: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -2095134365,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure88) as (RowScope, Composer, Int) -> Unit

    internal val lambda_179: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 2026120293,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure89) as (RowScope, Composer, Int) -> Unit

    internal val lambda_180: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1260145692,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure91) as (RowScope, Composer, Int) -> Unit

    internal val lambda_181: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 694266266,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure92) as (RowScope, Composer, Int) -> Unit

    internal val lambda_182: (ColumnScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -295990862,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure93) as (ColumnScope, Composer, Int) -> Unit

    internal val lambda_183: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1033494538,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure94) as (Composer, Int) -> Unit

    internal val lambda_184: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -69910520,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure95) as (RowScope, Composer, Int) -> Unit

    internal val lambda_185: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -53352604,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure96) as (RowScope, Composer, Int) -> Unit

    internal val lambda_186: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1932280728,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure97) as (RowScope, Composer, Int) -> Unit

    internal val lambda_187: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1970445960,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure98) as (Composer, Int) -> Unit

    internal val lambda_188: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1362896121,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure99) as (Composer, Int) -> Unit

    internal val lambda_189: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 18887802,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure100) as (RowScope, Composer, Int) -> Unit

    internal val lambda_190: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1198944204,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure102) as (RowScope, Composer, Int) -> Unit

    internal val lambda_191: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1048602714,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure103) as (RowScope, Composer, Int) -> Unit

    internal val lambda_192: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1469200479,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure104) as (Composer, Int) -> Unit

    internal val lambda_193: (ColumnScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1325193351,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure105) as (ColumnScope, Composer, Int) -> Unit

    internal val lambda_194: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 915356799,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure106) as (RowScope, Composer, Int) -> Unit

    internal val lambda_195: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 436114664,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure107) as (RowScope, Composer, Int) -> Unit

    internal val lambda_196: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1419139770,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure108) as (RowScope, Composer, Int) -> Unit

    internal val lambda_197: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1953314034,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure109) as (RowScope, Composer, Int) -> Unit

    internal val lambda_198: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 458168031,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure110) as (RowScope, Composer, Int) -> Unit

    internal val lambda_199: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1774007689,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure111) as (Composer, Int) -> Unit
}
