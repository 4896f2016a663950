/*
 * Builds the single app-wide Room database and hands Hilt the DAO drawn from it. When the database
 * file is first created, a callback seeds the language table with one multi-row insert. An
 * existing version-1 file instead passes through MIGRATION_1_2, which rewrites the icon of two
 * rows. Hilt calls provideYourDatabase once per application component and feeds its result into
 * provideYourDao, so every injected LanguageInfoDAO talks to the same database. The name and icon
 * columns hold resource names, not resource ids, and DatabaseUtils resolves them at read time.
 */
package com.peldatec.languageslist.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ApplicationComponent
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton

@InstallIn(ApplicationComponent::class)
@Module
object Database {

    /**
     * Room runs this only when it opens a file whose stored version is 1 while AppDatabase
     * declares 2. Without this migration in addMigrations, Room would fail to open such a file
     * rather than upgrade it. It is not run for a fresh database, which is created and seeded at
     * version 2 directly.
     */
    private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
        // Runs while the database is being opened, inside the upgrade transaction, so a failing
        // statement here makes the open fail instead of leaving a half-updated table at version 2.
        override fun migrate(database: SupportSQLiteDatabase) {
            // Sets rows 43 and 115 to 'ic_china', the same value the onCreate insert gives those
            // ids, so an upgraded database and a freshly seeded one agree on those two icons. Rows
            // with other ids are untouched. If either row is absent, the update simply matches
            // nothing and raises no error.
            database.execSQL("update languageinfodb set iconRes = 'ic_china' where id in (43, 115)")
        }
    }

    @Provides
    @Singleton
    fun provideYourDatabase(@ApplicationContext app: Context): AppDatabase {
        // The builder steps each cover one case. allowMainThreadQueries lets the synchronous DAO
        // calls made through DatabaseUtils run on the UI thread without Room throwing. The
        // callback seeds data on creation, and the migration covers upgrades from version 1. Room
        // invokes onCreate only when no database file exists yet, and consults migrations only
        // when an existing file's version differs from 2. The seed insert and the migration
        // therefore never both run for the same open.
        return Room.databaseBuilder(
            app,
            AppDatabase::class.java,
            "languages_database"
        ).allowMainThreadQueries()
            .addCallback(object : RoomDatabase.Callback() {

                // Здесь наш скрипт, который заполнит нашу базу при её создании
                override fun onCreate(db: SupportSQLiteDatabase) {
                    // Room has already created the tables from the entity schema before this
                    // callback runs, so the insert below can target the table directly. If the
                    // insert throws, the creation does not complete.
                    super.onCreate(db)
                    // Inserts 119 rows with ids 0 to 118. Ids 117 and 118 are listed after 20 and
                    // 83, beside rows of the same language, so listing order is not id order. The
                    // explicit column list fixes each value's meaning regardless of the entity's
                    // field order. isGoogleOcr is written as 1 or 0. Language codes repeat across
                    // rows, with three 'Ara' and four 'Eng', so rows are told apart by id rather
                    // than by code. nameRes and iconRes must match resource names for
                    // DatabaseUtils to resolve them.
                    db.execSQL("insert into languageinfodb(iso_639_2, iso_639_1, isGoogleOcr, offlineFirebaseCode, huaweiCode, fullCode, nameRes, id, iconRes) values ('Afr', 'af', 1, 'af', null, 'af_ZA', 'AfrikaansName', 0, 'ic_afrikaans'), \n" +
                            "('Amh', 'am', 0, null, null, 'am_ET', 'AmharicName', 1, 'ic_amharic'), \n" +
                            "('Ara', 'ar', 1, 'ar', 'ar', 'ar_EG', 'EgyptName', 2, 'ic_flag_of_egypt'), \n" +
                            "('Ara', 'ar', 1, 'ar', 'ar', 'ar_SA', 'SaudiName', 3, 'ic_saudiarabia'), \n" +
                            "('Ara', 'ar', 1, 'ar', 'ar', 'ar_AE', 'Arabic_UnionName', 4, 'ic_flag_of_the_united_arab_emirates'), \n" +
                            "('Aze', 'az', 1, null, null, 'az_AZ', 'AzerbaijanName', 5, 'ic_azerbaijan'), \n" +
                            "('Bel', 'be', 1, 'be', null, 'be_BY', 'BelarusianName', 6, 'ic_belarussian'), \n" +
                            "('Ben', 'bn', 1, 'bn', null, 'bn_BD', 'BengaliName', 7, 'ic_flag_of_bangladesh'), \n" +
                            "('Bos', 'bs', 1, null, null, 'bs_BA', 'BosnianName', 8, 'ic_bosnian'), \n" +
                            "('Bul', 'bg', 1, 'bg', null, 'bg_BG', 'BulgariaName', 9, 'ic_bulgaria'), \n" +
                            "('Cat', 'ca', 1, 'ca', null, 'ca_ES', 'CataloniaName', 10, 'ic_catalonia'), \n" +
                            "('Ceb', 'ceb', 1, null, null, 'ceb_PH', 'FilipinoName', 11, 'ic_philippines'), \n" +
                            "('Cos', 'co', 0, null, null, 'co_FR', 'CorsicanName', 12, 'ic_corsica'), \n" +
                            "('Ces', 'cs', 1, 'cs', null, 'cs_CZ', 'CzechName', 13, 'ic_czech'), \n" +
                            "('Cym', 'cy', 1, 'cy', null, 'cy_GB', 'WalesName', 14, 'ic_wales'), \n" +
                            "('Dan', 'da', 1, 'da', 'da', 'da_DK', 'DanishName', 15, 'ic_denmark'), \n" +
                            "('Deu', 'de', 1, 'de', 'de', 'de_DE', 'GermanyName', 16, 'ic_germany'), \n" +
                            "('Baq', 'eu', 1, 'eu', null, 'eu_ES', 'BasqueName', 17, 'ic_basque'), \n" +
                            "('Eng', 'en', 1, 'en', 'en', 'en_AU', 'AustraliaName', 18, 'ic_australia'), \n" +
                            "('Eng', 'en', 1, 'en', 'en', 'en_GB', 'EnglishName', 19, 'ic_english'), \n" +
                            "('Eng', 'en', 1, 'en', 'en', 'en_US', 'USAName', 20, 'ic_unitedstatesofamerica'), \n" +
                            "('Eng', 'en', 1, 'en', 'en', 'en_CA', 'CanadaName', 117, 'ic_canada'), \n" +
                            "('Epo', 'eo', 1, 'eo', null, 'eo_WORLD', 'EsperantoName', 21, 'ic_esperanto'), \n" +
                            "('Est', 'et', 1, 'et', null, 'et_EE', 'EstonianName', 22, 'ic_estonia'), \n" +
                            "('Gre', 'el', 1, 'el', null, 'el_GR', 'GreeceName', 23, 'ic_greece'), \n" +
                            "('Spa', 'es', 1, 'es', 'es', 'es_ES', 'SpainName', 24, 'ic_spain'), \n" +
                            "('Spa', 'es', 1, 'es', 'es', 'es_MX', 'MexicanName', 25, 'ic_mexico'), \n" +
                            "('Spa', 'es', 1, 'es', 'es', 'es_US', 'SpanishUSName', 26, 'ic_unitedstatesofamerica'), \n" +
                            "('Fin', 'fi', 1, 'fi', 'fi', 'fi_FI', 'FinlandName', 27, 'ic_finland'), \n" +
                            "('Fra', 'fr', 1, 'fr', 'fr', 'fr_CA', 'France_CAName', 28, 'ic_canada'), \n" +
                            "('Fra', 'fr', 1, 'fr', 'fr', 'fr_FR', 'FranceName', 29, 'ic_france'), \n" +
                            "('Fry', 'fy', 0, null, null, 'fy_NL', 'FrisianName', 30, 'ic_frisian'), \n" +
                            "('Per', 'fa', 1, 'fa', null, 'fa_IR', 'PersianName', 31, 'ic_iran'), \n" +
                            "('Glg', 'gl', 1, 'gl', null, 'gl_ES', 'GalicianName', 32, 'ic_galicia'), \n" +
                            "('Guj', 'gu', 1, 'gu', null, 'gu_IN', 'GujaratiName', 33, 'ic_india'), \n" +
                            "('Gle', 'ga', 1, 'ga', null, 'ga_IE', 'IrishName', 34, 'ic_ireland'), \n" +
                            "('Gla', 'gd', 1, null, null, 'gd_GB', 'GaelicName', 35, 'ic_scotland'), \n" +
                            "('Arm', 'hy', 1, null, null, 'hy_AM', 'ArmeniaName', 36, 'ic_armenian'), \n" +
                            "('Hat', 'ht', 1, 'ht', null, 'ht_HT', 'Haitian_CreoleName', 37, 'ic_haiti'), \n" +
                            "('Hrv', 'hr', 1, 'hr', null, 'hr_HR', 'CroatianName', 38, 'ic_croatia'), \n" +
                            "('Hau', 'ha', 0, null, null, 'ha_NE', 'HausaName', 39, 'ic_flag_of_the_hausa_people'), \n" +
                            "('Haw', 'haw', 0, null, null, 'haw_US', 'HawaiianName', 40, 'ic_hawaii'), \n" +
                            "('Heb', 'he', 1, 'he', null, 'he_IL', 'HebrewName', 41, 'ic_israel'), \n" +
                            "('Hin', 'hi', 1, 'hi', null, 'hi_IN', 'HindiName', 42, 'ic_india'), \n" +
                            "('Hmn', 'hmn', 0, null, null, 'hmn_CN', 'China_hmnName', 43, 'ic_china'), \n" +
                            "('Hun', 'hu', 1, 'hu', null, 'hu_HU', 'HungarianName', 44, 'ic_hungary'), \n" +
                            "('Isl', 'is', 1, 'is', null, 'is_IS', 'IcelandicName', 45, 'ic_iceland'), \n" +
                            "('Ibo', 'ig', 0, null, null, 'ig_NG', 'IgboName', 46, 'ic_nigeria'), \n" +
                            "('Ind', 'id', 1, 'id', null, 'id_ID', 'IndonesiaName', 47, 'ic_indonesia'), \n" +
                            "('Ita', 'it', 1, 'it', 'it', 'it_IT', 'ItalianName', 48, 'ic_italy'), \n" +
                            "('Jpn', 'ja', 1, 'ja', 'ja', 'ja_JP', 'JapanName', 49, 'ic_japan'), \n" +
                            "('Jav', 'jv', 0, null, null, 'jv_ID', 'JavaneseName', 50, 'ic_indonesia'), \n" +
                            "('Geo', 'ka', 0, 'ka', null, 'ka_GE', 'GeorgianName', 51, 'ic_georgia'), \n" +
                            "('Kan', 'kn', 1, 'kn', null, 'kn_IN', 'KannadaName', 52, 'ic_india'), \n" +
                            "('Kaz', 'kk', 1, null, null, 'kk_KZ', 'KazakhName', 53, 'ic_kazakhstan'), \n" +
                            "('Khm', 'km', 1, null, null, 'km_KH', 'KhmerName', 54, 'ic_cambodia'), \n" +
                            "('Kor', 'ko', 1, 'ko', 'ko', 'ko_KR', 'KoreanName', 55, 'ic_korea'), \n" +
                            "('Kur', 'ku', 0, null, null, 'ku_IR', 'KurdishName', 56, 'ic_kurdistan'), \n" +
                            "('Kir', 'ky', 1, null, null, 'ky_KG', 'KyrgyzName', 57, 'ic_kyrgistan'), \n" +
                            "('Lao', 'lo', 1, null, null, 'lo_LA', 'LaosName', 58, 'ic_laos'), \n" +
                            "('Lat', 'la', 1, null, null, 'la_VAT', 'LatinName', 59, 'ic_vatican'), \n" +
                            "('Lav', 'lv', 1, 'lv', null, 'lv_LV', 'LatvianName', 60, 'ic_latvia'), \n" +
                            "('Lit', 'lt', 1, 'lt', null, 'lt_LT', 'LithuanianName', 61, 'ic_lithuania'), \n" +
                            "('Ltz', 'lb', 1, null, null, 'lb_LU', 'LuxembourgishName', 62, 'ic_luxembourg'), \n" +
                            "('Mac', 'mk', 1, 'mk', null, 'mk_MK', 'MacedonianName', 63, 'ic_mk'), \n" +
                            "('Mlg', 'mg', 1, null, null, 'mg_MG', 'MalagasyName', 64, 'ic_madagascar'), \n" +
                            "('May', 'ms', 1, 'ms', 'ms', 'ms_MY', 'MalayName', 65, 'ic_malaysia'), \n" +
                            "('Mal', 'ml', 1, null, null, 'ml_IN', 'MalayalamName', 66, 'ic_india'), \n" +
                            "('Mlt', 'mt', 1, 'mt', null, 'mt_MT', 'MaltaName', 67, 'ic_malta'), \n" +
                            "('Mao', 'mi', 1, null, null, 'mi_NZ', 'MaoriName', 68, 'ic_maori'), \n" +
                            "('Mar', 'mr', 1, 'mr', null, 'mr_IN', 'MarathiName', 69, 'ic_india'), \n" +
                            "('Mon', 'mn', 1, null, null, 'mn_MN', 'MongoliaName', 70, 'ic_mongolia'), \n" +
                            "('Mya', 'my', 0, null, null, 'my_MM', 'MyanmarName', 71, 'ic_myanmar'), \n" +
                            "('Nya', 'ny', 0, null, null, 'ny_MW', 'ChichewaName', 72, 'ic_malawi'), \n" +
                            "('Dut', 'nl', 1, 'nl', null, 'nl_NL', 'DutchName', 73, 'ic_netherlands'), \n" +
                            "('Nep', 'ne', 1, null, null, 'ne_NP', 'NepaliName', 74, 'ic_nepal'), \n" +
                            "('Nor', 'no', 1, 'no', 'no', 'no_NO', 'NorwayName', 75, 'ic_norway'), \n" +
                            "('Ori', 'or', 0, null, null, 'or_OR', 'OdiaName', 76, 'ic_india'), \n" +
                            "('Pus', 'ps', 0, null, null, 'ps_AF', 'PashtoName', 77, 'ic_afghanistan'), \n" +
                            "('Pol', 'pl', 1, 'pl', 'pl', 'pl_PL', 'PolishName', 78, 'ic_poland'), \n" +
                            "('Por', 'pt', 1, 'pt', 'pt', 'pt_PT', 'PortugueseName', 79, 'ic_portugal'), \n" +
                            "('Por', 'pt', 1, 'pt', 'pt', 'pt_BR', 'BrazilName', 80, 'ic_brazil'), \n" +
                            "('Pan', 'pa', 1, null, null, 'pa_PK', 'PunjabiName', 81, 'ic_pakistan'), \n" +
                            "('Kin', 'rw', 0, null, null, 'rw_RW', 'KinyarwandaName', 82, 'ic_kinyarwanda'), \n" +
                            "('Rum', 'ro', 1, 'ro', null, 'ro_RO', 'RomanianName', 83, 'ic_romania'), \n" +
                            "('Rum', 'ro', 1, 'ro', null, 'ro_RO', 'MoldovaName', 118, 'ic_md'), \n" +
                            "('Rus', 'ru', 1, 'ru', 'ru', 'ru_RU', 'RussianName', 84, 'ic_russia'), \n" +
                            "('Alb', 'sq', 1, 'sq', null, 'sq_AL', 'AlbanianName', 85, 'ic_albanian'), \n" +
                            "('Smo', 'sm', 0, null, null, 'sm_WS', 'SamoanName', 86, 'ic_samoa'), \n" +
                            "('Srp', 'sr-Cyrl', 1, null, null, 'sr-Cyrl_RS', 'SerbianName', 87, 'ic_serbia'), \n" +
                            "('Sot', 'st', 0, null, null, 'st_LS', 'SesothoName', 88, 'ic_lesotho'), \n" +
                            "('Sna', 'sn', 0, null, null, 'sn_ZW', 'ShonaName', 89, 'ic_zimbabwe'), \n" +
                            "('Snd', 'sd', 0, null, null, 'sd_PK', 'SindhiName', 90, 'ic_sindh'), \n" +
                            "('Sin', 'si', 0, null, null, 'si_LK', 'SinhalaName', 91, 'ic_sri_lanka'), \n" +
                            "('Slo', 'sk', 1, 'sk', null, 'sk_SK', 'SlovakName', 92, 'ic_slovakia'), \n" +
                            "('Slv', 'sl', 1, 'sl', null, 'sl_SI', 'SlovenianName', 93, 'ic_slovenia'), \n" +
                            "('Som', 'so', 0, null, null, 'so_SO', 'SomaliaName', 94, 'ic_somalia'), \n" +
                            "('Sun', 'su', 1, null, null, 'su_ID', 'SundaneseName', 95, 'ic_indonesia'), \n" +
                            "('Swa', 'sw', 1, 'sw', null, 'sw_TZ', 'SwahiliName', 96, 'ic_flag_of_tanzania'), \n" +
                            "('Swe', 'sv', 1, 'sv', 'sv', 'sv_SE', 'SwedenName', 97, 'ic_sweden'), \n" +
                            "('Tgl', 'tl', 1, 'tl', null, 'tl_PH', 'TagalogName', 98, 'ic_philippines'), \n" +
                            "('Tgk', 'tg', 1, null, null, 'tg_TJ', 'TajikName', 99, 'ic_tajikistan'), \n" +
                            "('Tam', 'ta', 1, 'ta', null, 'ta_IN', 'TamilName', 100, 'ic_sri_lanka'), \n" +
                            "('Tat', 'tt', 0, null, null, 'tt_TT', 'TatarName', 101, 'ic_tatarstan'), \n" +
                            "('Tel', 'te', 1, 'te', null, 'te_IN', 'TeluguName', 102, 'ic_india'), \n" +
                            "('Tha', 'th', 1, 'th', 'th', 'th_TH', 'ThaiName', 103, 'ic_thailand'), \n" +
                            "('Tur', 'tr', 1, 'tr', 'tr', 'tr_TR', 'TurkishName', 104, 'ic_turkey'), \n" +
                            "('Tuk', 'tk', 0, null, null, 'tk_TK', 'TurkmenName', 105, 'ic_turkmenistan'), \n" +
                            "('Ukr', 'uk', 1, 'uk', null, 'uk_UA', 'UkraineName', 106, 'ic_ukraine'), \n" +
                            "('Urd', 'ur', 1, 'ur', null, 'ur_PK', 'UrduName', 107, 'ic_pakistan'), \n" +
                            "('Uig', 'ug', 0, null, null, 'ug_UG', 'UyghurName', 108, 'ic_china'), \n" +
                            "('Uzb', 'uz', 1, null, null, 'uz_UZ', 'UzbekName', 109, 'ic_uzbekistan'), \n" +
                            "('Vie', 'vi', 1, 'vi', 'vi', 'vi_VN', 'VietnameseName', 110, 'ic_vietnam'), \n" +
                            "('Xho', 'xh', 1, null, null, 'xh_ZA', 'XhosaName', 111, 'ic_afrikaans'), \n" +
                            "('Yid', 'yi', 1, null, null, 'yi_IL', 'YiddishName', 112, 'ic_israel'), \n" +
                            "('Yor', 'yo', 0, null, null, 'yo_NG', 'YorubaName', 113, 'ic_nigeria'), \n" +
                            "('Chi', 'zh-Hans', 1, 'zh', 'zh', 'zh-Hans_CN', 'Chinese', 114, 'ic_china'), \n" +
                            "('Chi', 'zh-Hant', 1, 'zh', 'zh-hk', 'zh-Hant_TW', 'ChineseTraditional', 115, 'ic_china'), \n" +
                            "('Zul', 'zu', 0, null, null, 'zu_ZA', 'ZuluName', 116, 'ic_afrikaans'); \n")
                }
            })
            .addMigrations(MIGRATION_1_2)
            .build()
    }

    @Provides
    @Singleton
    fun provideYourDao(db: AppDatabase): LanguageInfoDAO {
        // Room generates the implementation behind this abstract accessor.
        return db.languageInfoDao()
    }

}
