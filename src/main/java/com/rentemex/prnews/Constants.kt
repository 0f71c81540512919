/*
 * Holds shared keys, request codes, endpoint URLs and numeric settings as companion-object values
 * on an interface, so code reads them as Constants.NAME without an instance. They are plain val
 * properties, not const, so they are assigned when the companion object initializes, in the order
 * written, and later values can be built from earlier ones.
 */
package com.rentemex.prnews

interface Constants {


    companion object{
        val IS_FROM_BOOKING: String = "isFromBooking"
        val EXTERNAL_STORAGE_WRITE_PERMISSION_REQUEST_CODE: Int = 1880
        val NULL: String = "null"
        /**
         * Kept as a String, unlike LIMIT and DEFAULT_LIMIT_COUNT, which are Int values.
         */
        val PAGE_LIMIT_DEFAULT: String = "20"

        val KEY_IS_OPEN_WITH_SERVICES: String = "isOpenWithService"
        val SHARED_PREFERENCE: String = "mySharedPreference"
        val KEY_USER_ID_PREF: String = "id"
        val CALL_PERMISSION_REQUEST_CODE: Int = 54
        val KEY_USER_NAME: String = "userName"

        /**
         * Every endpoint built below concatenates onto this value during companion initialization,
         * so it must stay declared above them; a URL moved earlier would read it before it is
         * assigned.
         */
        val BASE_URL: String ="https://portal.example/app/"

        val KEY_STATUS: String = "status"
        val STATUS_SUCCESS: String = "success"
        val KEY_DATA: String = "data"
        val KEY_PROFILE_DATA: String = "profileData"
        val STATUS_EXCEPTION: String = "exception"
        val STATUS_FAILURE: String = "Failure"
        val KEY_RESPONSE: String = "message"

        //==========================    CHAT CONSTANTS  ==============================================
        val CHAT_DATA_COUNT: Int = 30


        //==========================    REGISTER API  KEYS  ==========================================
        val URL_REGISTER_USER: String = BASE_URL +"user-register.php"
        val KEY_FULL_NAME: String = "fullName"
        val KEY_MOBILE_NUMBER: String = "mobile"
        val KEY_PHONE_NUMBER: String = "phone"
        val KEY_PASSWORD: String = "password"
        val KEY_ADDRESS: String = "address"
        val KEY_STATE: String = "state"
        val KEY_USER_GROUP: String = "usergroup"
        val KEY_COUNTRY: String = "country"
        val KEY_LAT: String = "lat"
        val KEY_LONG: String = "long"
        val KEY_USER_ROLE_ID_RES: String = "user_role_id"
        val KEY_FIRST_NAME: String = "firstname"
        val KEY_LAST_NAME: String = "lastname"

        //============================ SUBMIT OTP API KEYS  ==========================================
        val URL_SUBMIT_OTP: String = "api/check/otp"
        val KEY_OTP: String = "otp"

        // Address and contact keys
        val KEY_ADDRESS_2: String = "addressLine2"
        val KEY_CITY: String = "city"
        /**
         * Holds the same string as KEY_STATE, so both names address one key; KEY_COUNTRY_PREF
         * likewise equals KEY_COUNTRY.
         */
        val KEY_STATE_PREF: String = "state"
        val KEY_COUNTRY_PREF: String = "country"
        val KEY_PIN: String = "pinCode"
        val KEY_LAT_PREF: String = "latitude"
        val KEY_LONG_PREF: String = "longitude"
        val KEY_PRIMARY_NO: String = "mobileNumber"
        val KEY_SECONDARY_NO: String = "secondaryPhoneNumber"
        val KEY_EMAIL: String = "email"

        val DEFAULT_SEARCH_RADIUS: Int = 50
        val DRAWER_ITEMS_OPEN_TIME: Int = 200
        val DELAY_APP_EXIT: Int = 2000
        val IS_PF_PRODUCT_SERVICE_FOR_EDIT: String = "isProductForEdit"
        val PRODUCT_SERVICE_OBJ: String = "businessProductObj"
        val DEFAULT_LIMIT_COUNT: Int =10
        val MIN_PASSWORD_LENGTH: Int = 6
        val CAMERA_REQUEST_CODE: Int = 101
        val GALLERY_REQUEST_CODE: Int = 201
        /**
         * The literal 0xFF000000 is beyond Int range, so Kotlin types it as Long; toInt keeps the
         * low 32 bits, giving the ARGB int for opaque black, -16777216.
         */
        val STATUS_BAR_COLOR_BLACK: Int = 0xFF000000.toInt()
        val REQUEST_TIMEOUT: Int = 20000
        val PHONE_LENGTH_COUNT: Int = 4
        val BUSINESS_LOGO_NAME: String = "businessLogo"
        val DEFAULT_USER_NAME_CHAT: String = "User Name"
        val ALL_DAYS: Array<String> = arrayOf("MONDAY","TUESDAY","WEDNESDAY","THURSDAY","FRIDAY","SATURDAY","SUNDAY")
        /**
         * These three codes differ from one another, so a value can match at most one of them.
         */
        val WH_TIME_BASED: Int = 123
        val WH_FULL_TIME_24_HOURS: Int = 234
        val WH_CLOSED: Int = 345
        val IS_GET_DATA_USING_LATLONG: String = "isGetDataUsingLatLong"



        val KEY_IAMGE_PROFILE:String="imageProfile"
        val URL_CATEGORY_LIST:String= BASE_URL+"category_list.php"
        val URL_CATEGORY_NEWS_LIST:String= BASE_URL+"newslistbycategory.php"
        val NEWS_DESCRIPTTION_LIST:String= BASE_URL+"news_description_list.php"
        /**
         * Resolves to the same URL as NEWS_DESCRIPTTION_LIST; URL_CATEGORY_NEWS_LIST and
         * NEWS_LIST_BY_CATEGORY likewise resolve to one identical URL.
         */
        val URL_DESCRIPTION_DATA:String= BASE_URL+"news_description_list.php"

        val KEY_LANGAUGE:String=""
        val LIMIT:Int=10

        val REFRESH_TIME:Int=5000

        val REQUEST_CODE_ASK_GPS:Int=444

        /**
         * Qualifying with Constants reads the same companion value as the bare BASE_URL used
         * above.
         */
        val NEWS_LIST_BY_CATEGORY =  Constants.BASE_URL + "newslistbycategory.php"
        val NEWS_LIST_BY_CATEGORY_LIVE =  Constants.BASE_URL + "news_list_by_categories.php"
        val LOGIN_URL =  Constants.BASE_URL + "login.php"
        val NEWS_LIST =  Constants.BASE_URL + "news_list.php"
        val VIDEO_LIST =  Constants.BASE_URL + "video_list.php"
        val UPLOAD_FILE =  Constants.BASE_URL + "upload_post.php"
        val pImageWidthR = 3
        val pImageHeightR = 4
        /**
         * Converting to Float before dividing avoids integer division: 4 / 3 as Int gives 1, while
         * 4f / 3 gives about 1.333, the height for each unit of width in a 3:4 image.
         */
        val heightPerPP = pImageHeightR.toFloat() / pImageWidthR

    }
}
