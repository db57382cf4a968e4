/*
 * Keeps the app's session and configuration values in one private SharedPreferences file, with a
 * save/get pair of methods for each key. A single shared instance, created lazily by getInstance,
 * holds the preferences object and one reusable editor. Every save method puts one value through
 * that editor and commits it at once. Every get method reads the stored value back, or returns a
 * fixed default when the key has never been written. Most values are stored as strings, including
 * Yes/No style flags and JSON text, while four keys hold booleans; no method here parses,
 * validates or combines values, so callers own their meaning and format.
 */
package com.rentevik.flashpoint.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager
{
    /**
     * The one shared instance; it stays null until the first getInstance call and is never cleared
     * or replaced by this class afterwards.
     */
    private static SessionManager mSessionManager;
    static final String TAG = "SessionManager";

    /**
     * Context from the first construction; it is used only to open the preferences file and is
     * held for as long as the instance lives.
     */
    private Context _context;

    /**
     * Preferences file that every getter reads from; it is opened once in the constructor and
     * shared by all methods.
     */
    private SharedPreferences pref;
    /**
     * Single editor reused by every save method; each put is followed by its own commit, so no
     * edit stays pending from one call to the next.
     */
    private SharedPreferences.Editor editor;

    // shared pref mode
    private int PRIVATE_MODE = 0;

    // Shared preferences file name
    private final String PREF_NAME = "orders_app";

    /**
     * Each constant is the key its value is stored under on disk. Changing a string value makes
     * data saved under the old key unreachable, and every key must stay distinct or two settings
     * would overwrite each other.
     */
    private final String SET_CORP_ID = "id";
    private final String SET_CORP_LOGIN_ID = "loginid";
    private final String SET_TOKEN = "token";
    private final String SET_MERCHANT_ID = "merchant_id";
    private final String SET_LOCATION_ID = "location_id";
    private final String SET_DEFAULT_LOCATION_ID = "default_location_id";
    private final String SET_EMP_ID = "emp_id";
    private final String SET_EMPLOYEE_ID = "employee_id";
    private final String SET_EMPLOYEE_NAME = "name";
    private final String SET_LOGIN_EMPLOYEE = "Logname";
    private final String SET_ORDER_AMOUNT = "amount";
    private final String SET_ORDER_DATE = "date";
    private final String SET_ORDER_ID = "order_id";
    private final String SET_NOTE = "note";
    private final String SET_SUBTOTAL = "subtotal";
    private final String SET_TAX = "tax";
    private final String SET_TICKET = "ticket";
    private final String SET_TABLE = "table";
    private final String SET_SPLASH_SCREEN = "screen";
    private final String SET_OPEN_AT = "open_at";
    private final String SET_PIN = "pin";
    private final String SET_EMP_EMAIL = "email";
    private final String SET_API_TOKEN = "api_token";

    /**
     * Keys for the time-attendance methods at the end of the class. The six access flags for time
     * attendance, punching, check list, quality, petty cash and training read back as "No" when
     * unset.
     */
    private final String SET_TIME_ATTANDACE = "access_timeattendance";
    private final String SET_PUNCHING = "access_ta_punching";
    private final String SET_CHECK_LIST = "access_bo_check_list";
    private final String SET_ACCESS_QUALITY = "access_quality";
    private final String SET_PETTY_CASH = "access_petty_cash";
    private final String SET_ACCESS_TRAINING = "access_training";
    private final String SET_PUNCH_STATUS = "punch_status";
    private final String SET_ACCESS_RESERVATION = "access_reservation";
    private final String SET_INTERVAL = "reservation_intervals";
    private final String SET_ACCESS_INVENTORY= "access_bo_inventory";

    /**
     * Payment-related keys; the mixed-case constant names have no effect, only the lowercase
     * string values are written to the file.
     */
    private final String SET_Device_Id = "deviceid";
    private final String SET_Payment_Id = "paymentid";
    private final String SET_Tip_amount = "tipamount";
    private final String SET_payment = "payment";

    private final String SET_LOCATION_API = "location_api";

    /**
     * Key "response" backs getLocationResponse, whose default of "No" is returned until a response
     * has been saved.
     */
    private final String LOCATION_RESPONSE = "response";
    private final String TICKET_RESPONSE = "tik";
    private final String FOREGROUND = "fore";
    private final String APP_TYPE = "appType";
    private final String LOCATION_NAME = "locationName";
    private final String TIME_OUT = "timeOut";
    private final String SUB_TIP = "subTip";
    private final String PRINT_RECEIPT = "printReceipt";
    private final String TIP_SELECTION = "tipSel";
    private final String REFRESH = "refresh";
    private final String TIPS = "tips";
    private final String AUTO_PRINT = "aprint";
    private final String TICKET_NUMBER = "ticketNumber";
    private final String DO_CASH = "doCash";
    private final String DO_SPLIT = "doSplit";
    private final String RESYNC = "resync";
    private final String CASH_PRINT = "cashPrint";
    private final String SPLIT_SELECTION = "splitSel";
    private final String TIP_ADD = "tipAdd";
    private final String USER_ID = "user_id";
    /**
     * Stored as a boolean through setLoggedIn, so it must be read with getBoolean;
     * SharedPreferences throws ClassCastException if a key holding a boolean is read with
     * getString.
     */
    private final String IS_LOGGED_IN = "is_logged_in";
    private final String LOGO = "logo";
    private final String FOOTER = "footer";
    private final String IMAGE = "image";
    private final String THIRD_PARTY = "party";
    private final String DISCONNECT_TIMER = "disconnect";

    private final String PARTIAL = "partial";
    private final String QUICK_TICKET = "quick";
    private final String POWER_ON = "power";
    private final String TIPADJ_PRINT = "tipadj_print";
    private final String CLOVER_ORDER_ID = "coID";

    private final String DAY_OF_MONTH = "dom";
    private final String JSON_PINS = "json_pins";
    private final String MENU_ITEMS = "menu_items";
    private final String MODS = "mods_list";
    private final String CAN_ORDER = "can_order";
    private final String PAST_DUE = "pastDue";
    private final String AUTO_TIPADJUST = "auto_tipadjust";

    private final String OPTION_PRINT = "option_print";
    private final String OPTION_EMAIL = "option_email";
    private final String OPTION_TEXT = "option_text";
    private final String MANAGER = "manage";
    private final String ADJUSTMENT = "adjustment";
    private final String UNDERPAID = "underpaid";

    /**
     * Start and end dates are stored as whatever text the caller passes, with no format check, so
     * ordering or comparing them is left to the caller.
     */
    private final String  START_DATE = "start_date";
    private final String  END_DATE = "end_date";

    private final String  SET_ROOM = "room";
    private final String  SET_CASHIER = "cashier";
    private final String  SET_AMOUNT = "folio_amount";
    private final String  SET_FOLIO = "folio";
    private final String  SET_DOCTOR = "doctor";
    private final String  SET_RECEPTION = "reason";
    private final String  FROM_DP = "from_dp";
    private final String  DEFAULT_EMP = "def_emp";
    private final String QSR_LOCATION = "qsr_location";
    private final String FAST_POST = "fast_post";
    private final String REQUIRE_COVER = "require_cover";
    private final String IS_CLOVER = "is_clover";
    private final String MANUFACTURER = "manufacturer";
    private final String GRAND_TIP = "grand_tip";
    private final String SHOW_ADJSUR = "show_adjsur";
    private final String QUANTITY_POPUP = "quan_pop";
    private final String CANCEL_PAYMENT = "cancel_pay";
    private final String USE_CHECKS = "use_checks";
    private final String ALLOW_SPLIT_CASH = "allow_split_cash";

    private final String  DEF_ORDER = "def_order";
    private final String  DEF_REV = "def_rev";
    private final String  DEF_TABLE = "def_table";

    private final String PAX_DEVICE_DATA = "pax_device";
    private final String PROCESSOR_READY = "processor_ready";
    private final String ADJSUR = "adjsur";

    /**
     * Corporate login flag, kept under its own boolean key; setting it has no effect on
     * IS_LOGGED_IN, and setting that key has no effect on this one.
     */
    private final String IS_CORPORATE_LOGGED_IN = "is_corporate_logged_in";
    /**
     * The key string here is "300", and getMaxCharsMessage also uses "300" as its default value.
     */
    private final String MAX_CHARS_MESSAGE = "300";

    /**
     * Returns the shared instance and creates it on the first call with the given context; later
     * calls ignore their context argument, so only the first caller's context is kept.
     */
    public static SessionManager getInstance(Context context)
    {
        if(mSessionManager == null)
        {
            mSessionManager = new SessionManager(context);
        }
        return mSessionManager;
    }

    private SessionManager(Context context)
    {
        this._context = context;
        // Mode 0 is the value of Context.MODE_PRIVATE, so the file can be read only by this app.
        pref = _context
                .getSharedPreferences(PREF_NAME, PRIVATE_MODE);

        // The editor is created once here and reused. Because each save commits right away,
        // sharing it does not batch unrelated writes together.
        editor = pref.edit();
    }

    public void saveMaxCharsMessage(String maxChars)
    {
        // commit writes to storage synchronously before it returns, so each save blocks the
        // calling thread until the write finishes; this holds for every save method in the class.
        editor.putString(MAX_CHARS_MESSAGE, maxChars).commit();
    }

    public String getMaxCharsMessage()
    {
        // An unset key returns the text "300"; the value is a string, so callers must parse it
        // before using it as a number.
        return pref.getString(MAX_CHARS_MESSAGE, "300");
    }

    public void saveTicket(String ticket)
    {
        editor.putString(SET_TICKET, ticket).commit();
    }

    public String getTicket()
    {
        // Empty text comes back both when nothing was saved and when empty text was saved, so
        // callers cannot tell these two cases apart; most string getters here behave the same way.
        return pref.getString(SET_TICKET, "");
    }

    public void saveTax(String tax)
    {
        editor.putString(SET_TAX, tax).commit();
    }

    public String getTax()
    {
        return pref.getString(SET_TAX, "");
    }

    public void saveSubTotal(String subtotal)
    {
        editor.putString(SET_SUBTOTAL, subtotal).commit();
    }

    public String getSubTotal()
    {
        return pref.getString(SET_SUBTOTAL, "");
    }

    public void saveMerchantId(String key_merchant_id)
    {
        // Passing null to putString acts as a removal of this key, after which getMerchantId
        // returns the empty default again.
        editor.putString(SET_MERCHANT_ID, key_merchant_id).commit();
    }

    public String getMerchantId()
    {
        return pref.getString(SET_MERCHANT_ID, "");
    }

    public void saveLocationId(String locationId)
    {
        editor.putString(SET_LOCATION_ID, locationId).commit();
    }

    public String getLocationId()
    {
        return pref.getString(SET_LOCATION_ID, "");
    }

    public void saveUserId(String userId)
    {
        editor.putString(USER_ID, userId).commit();
    }

    public String getUserId()
    {
        return pref.getString(USER_ID, "");
    }

    public void setLoggedIn(boolean isLoggedIn)
    {
        // Boolean key; isLoggedIn defaults to false, so a fresh install reads as logged out until
        // setLoggedIn(true) is called.
        editor.putBoolean(IS_LOGGED_IN, isLoggedIn).commit();
    }

    public boolean isLoggedIn()
    {
        return pref.getBoolean(IS_LOGGED_IN, false);
    }

    public void setCorporateLogin(boolean isLoggedIn)
    {
        editor.putBoolean(IS_CORPORATE_LOGGED_IN, isLoggedIn).commit();
    }

    public boolean isCorporateLogin()
    {
        return pref.getBoolean(IS_CORPORATE_LOGGED_IN, false);
    }

    public void saveDefaultLocationId(String _id)
    {
        editor.putString(SET_DEFAULT_LOCATION_ID, _id).commit();
    }

    public String getDefaultLocationId()
    {
        return pref.getString(SET_DEFAULT_LOCATION_ID, "");
    }

    public void saveOrderId(String id)
    {
        editor.putString(SET_ORDER_ID, id).commit();
    }

    public String getOrderId()
    {
        return pref.getString(SET_ORDER_ID, "");
    }

    public void saveNote(String note)
    {
        editor.putString(SET_NOTE, note).commit();
    }

    public String getNote()
    {
        return pref.getString(SET_NOTE, "");
    }

    public void saveEmpId(String empId)
    {
        // Key "emp_id" is separate from the "employee_id" key used by saveEmployeeId, so saving
        // one leaves the other unchanged.
        editor.putString(SET_EMP_ID, empId).commit();
    }

    public String getEmpId()
    {
        return pref.getString(SET_EMP_ID, "");
    }

    public void saveEmpEmail(String empEmail)
    {
        editor.putString(SET_EMP_EMAIL, empEmail).commit();
    }

    public String getEmpEmail()
    {
        return pref.getString(SET_EMP_EMAIL, "");
    }

    public void saveEmployeeId(String employeeId)
    {
        editor.putString(SET_EMPLOYEE_ID, employeeId).commit();
    }

    public String getEmployeeId()
    {
        return pref.getString(SET_EMPLOYEE_ID, "");
    }

    public void saveOrderDate(String date)
    {
        editor.putString(SET_ORDER_DATE, date).commit();
    }

    public String getOrderDate()
    {
        return pref.getString(SET_ORDER_DATE, "");
    }

    public void saveOrderAmount(String amount)
    {
        // Key "amount" is separate from the "folio_amount" key written by saveAmount, so order
        // amounts and folio amounts are stored independently.
        editor.putString(SET_ORDER_AMOUNT, amount).commit();
    }

    public String getOrderAmount()
    {
        return pref.getString(SET_ORDER_AMOUNT, "");
    }

    public void saveEmployeeName(String employeeName)
    {
        editor.putString(SET_EMPLOYEE_NAME, employeeName).commit();
    }

    public String getEmployeeName()
    {
        return pref.getString(SET_EMPLOYEE_NAME, "");
    }

    public void saveLoginEmployee(String employeeName)
    {
        // Key "Logname" is separate from the "name" key used by saveEmployeeName, so the login
        // employee and the employee name can differ.
        editor.putString(SET_LOGIN_EMPLOYEE, employeeName).commit();
    }

    public String getLoginEmployee()
    {
        return pref.getString(SET_LOGIN_EMPLOYEE, "");
    }

    public void saveToken(String key_token)
    {
        editor.putString(SET_TOKEN, key_token).commit();
    }

    public String getToken()
    {
        return pref.getString(SET_TOKEN, "");
    }

    public void saveTable(String _id)
    {
        editor.putString(SET_TABLE, _id).commit();
    }

    public String getTable()
    {
        return pref.getString(SET_TABLE, "");
    }

    public void saveOpen(String _id)
    {
        editor.putString(SET_OPEN_AT, _id).commit();
    }

    public String getOpen()
    {
        return pref.getString(SET_OPEN_AT, "");
    }

    /**
     * Boolean key; getScreen returns false until a value is saved.
     */
    public void saveScreen(boolean _splash)
    {
        editor.putBoolean(SET_SPLASH_SCREEN, _splash).commit();
    }

    public boolean getScreen()
    {
        return pref.getBoolean(SET_SPLASH_SCREEN, false);
    }

    public void savePin(String _pin)
    {
        editor.putString(SET_PIN, _pin).commit();
    }

    public String getpin()
    {
        // Reads key "pin" and returns empty text when no pin has been saved.
        return pref.getString(SET_PIN, "");
    }

    public void saveDeviceId(String _deviceid)
    {
        editor.putString(SET_Device_Id,_deviceid).commit();
    }

    public String getDeviceId()
    {
        return pref.getString(SET_Device_Id, "");
    }

    public void savePaymentId(String _paymentid)
    {
        editor.putString(SET_Payment_Id,_paymentid).commit();
    }

    public String getPaymentId()
    {
        return pref.getString(SET_Payment_Id, "");
    }

    public void saveTipAmount(String _tipamount)
    {
        editor.putString(SET_Tip_amount,_tipamount).commit();
    }

    public String getTipAmount()
    {
        return pref.getString(SET_Tip_amount, "");
    }

    public void savePayment(String _payment)
    {
        editor.putString(SET_payment,_payment).commit();
    }

    public String getPayment()
    {
        return pref.getString(SET_payment, "");
    }

    public void saveLocationApiCall(boolean call)
    {
        editor.putBoolean(SET_LOCATION_API, call).commit();
    }

    public Boolean getLocationApiCall()
    {
        // getBoolean returns a primitive that is boxed here, so the Boolean result is never null.
        return pref.getBoolean(SET_LOCATION_API, false);
    }

    public void saveLocationResponse(String submitted) { editor.putString(LOCATION_RESPONSE, submitted).commit(); }

    public String getLocationResponse() { return pref.getString(LOCATION_RESPONSE, "No"); }

    public void saveTicketResponse(String submitted) { editor.putString(TICKET_RESPONSE, submitted).commit(); }

    public String getTicketResponse() { return pref.getString(TICKET_RESPONSE, ""); }

    public void saveForeground(String fore) { editor.putString(FOREGROUND, fore).commit(); }

    /**
     * The default is lowercase "no", while most flags here default to "No". getString returns
     * exactly what was saved, so text comparisons must match the case used by whoever saved it.
     */
    public String getForeground() { return pref.getString(FOREGROUND, "no"); }

    public void setAppType(String appType) { editor.putString(APP_TYPE, appType).commit(); }

    /**
     * "NOT_SET" is returned until setAppType has been called, which lets callers detect an unset
     * app type.
     */
    public String getAppType() { return pref.getString(APP_TYPE, "NOT_SET"); }

    public void saveLocationName(String name) { editor.putString(LOCATION_NAME, name).commit(); }

    public String getLocationName() { return pref.getString(LOCATION_NAME, ""); }

    public void saveTimeOut(String timeOut) { editor.putString(TIME_OUT, timeOut).commit(); }

    /**
     * The default is the text "400000"; callers convert it to a number themselves.
     */
    public String getTimeOut() { return pref.getString(TIME_OUT, "400000"); }

    public void saveSubTip(String subTip) { editor.putString(SUB_TIP, subTip).commit(); }

    /**
     * The default is lowercase "no".
     */
    public String getSubTip() { return pref.getString(SUB_TIP, "no"); }

    public void savePrinting(String print) { editor.putString(PRINT_RECEIPT, print).commit(); }

    /**
     * The default is lowercase "yes", so receipt printing reads as enabled until a value is saved.
     */
    public String getPrinting() { return pref.getString(PRINT_RECEIPT, "yes"); }

    public void saveSelection(String sel) { editor.putString(TIP_SELECTION, sel).commit(); }

    /**
     * The default is the text of a bracketed list of four numbers; callers parse it, for example
     * into the four values 15, 18, 20 and 30.
     */
    public String getSelection() { return pref.getString(TIP_SELECTION, "[15,18,20,30]"); }

    public void saveRefresh(String refresh)
    {
        editor.putString(REFRESH, refresh).commit();
    }

    /**
     * The default is the text "30000", to be parsed by the caller.
     */
    public String getRefresh() { return pref.getString(REFRESH, "30000"); }

    public void saveTips(String tips) { editor.putString(TIPS, tips).commit(); }

    /**
     * The default is the text "Before" rather than a Yes/No flag.
     */
    public String getTips() { return pref.getString(TIPS, "Before"); }

    public void saveAutoPrint(String print) { editor.putString(AUTO_PRINT, print).commit(); }

    public String getAutoPrint() { return pref.getString(AUTO_PRINT, "No"); }

    public void saveTicketNumber(String ticketNumber)
    {
        editor.putString(TICKET_NUMBER, ticketNumber).commit();
    }

    public String getTicketNumber() { return pref.getString(TICKET_NUMBER, ""); }

    public void saveCash(String doCash)
    {
        editor.putString(DO_CASH, doCash).commit();
    }

    public String getCash() { return pref.getString(DO_CASH, "No"); }

    public void saveSplit(String doSplit) { editor.putString(DO_SPLIT, doSplit).commit(); }

    public String getSplit() { return pref.getString(DO_SPLIT, "No"); }

    public void saveResync(String doResync) { editor.putString(RESYNC, doResync).commit(); }

    public String getResync() { return pref.getString(RESYNC, "No"); }

    public void saveCashPrint(String cashPrint) { editor.putString(CASH_PRINT, cashPrint).commit(); }

    public String getCashPrint() { return pref.getString(CASH_PRINT, "No"); }

    public void saveSplitSelection(String sel) { editor.putString(SPLIT_SELECTION, sel).commit(); }

    /**
     * The default is the text of a bracketed list of six numbers, from 2 up to 7.
     */
    public String getSplitSelection() { return pref.getString(SPLIT_SELECTION, "[2,3,4,5,6,7]"); }

    public void saveTipAdd(String tipAdd) { editor.putString(TIP_ADD, tipAdd).commit(); }

    public String getTipAdd() { return pref.getString(TIP_ADD, "No"); }

    public void saveLogo(String logo) { editor.putString(LOGO, logo).commit(); }

    public String getLogo() { return pref.getString(LOGO, ""); }

    public void saveFooter(String footer)
    {
        editor.putString(FOOTER, footer).commit();
    }

    public String getFooter()
    {
        return pref.getString(FOOTER, "");
    }

    public void saveImage(String image) { editor.putString(IMAGE, image).commit(); }

    public String getImage() { return pref.getString(IMAGE, ""); }

    public void saveThirdParty(String party)
    {
        editor.putString(THIRD_PARTY, party).commit();
    }

    /**
     * Returns a fixed non-empty name when unset, unlike most string getters here, so an empty
     * check never detects an unset value.
     */
    public String getThirdParty() { return pref.getString(THIRD_PARTY, "Omnivore"); }

    public void saveDisconnectTimer(String time) { editor.putString(DISCONNECT_TIMER, time).commit(); }

    /**
     * The default is the text "15".
     */
    public String getDisconnectTimer() { return pref.getString(DISCONNECT_TIMER, "15"); }

    public void savePartial(String partial) { editor.putString(PARTIAL, partial).commit(); }

    /**
     * The default is "Yes", unlike most flags here.
     */
    public String getPartial() { return pref.getString(PARTIAL, "Yes");}

    public void saveQuickTicket(String quickTicket) { editor.putString(QUICK_TICKET, quickTicket).commit(); }

    public String getQuickTicket() { return pref.getString(QUICK_TICKET, "No");}

    public void savePowerOn(String power) { editor.putString(POWER_ON, power).commit(); }

    public String getPowerOn() { return pref.getString(POWER_ON, "No"); }

    public void saveTipAdjustPrint(String print) { editor.putString(TIPADJ_PRINT, print).commit(); }

    public String getTipAdjustPrint() { return pref.getString(TIPADJ_PRINT, "No"); }

    public void saveCloverOrderId(String oid) { editor.putString(CLOVER_ORDER_ID, oid).commit(); }

    public String getCloverOrderId() { return pref.getString(CLOVER_ORDER_ID, ""); }

    public void saveDayOfMonth(String dom) { editor.putString(DAY_OF_MONTH, dom).commit(); }

    public String getDayOfMonth() { return pref.getString(DAY_OF_MONTH,""); }

    public void saveJsonPins(String pins) { editor.putString(JSON_PINS, pins).commit(); }

    public String getJsonPins()
    {
        // The default is a JSON object with six empty arrays: names, pins, can_order, manager,
        // can_adjust and can_cancel. A caller parsing it gets an object whose names and pins
        // arrays both have length 0.
        return pref.getString(
                JSON_PINS, "{\"names\":[],\"pins\":[],\"can_order\":[],\"manager\":[],\"can_adjust\":[],\"can_cancel\":[]}"
        );
    }

    public void saveMenu(String menu) { editor.putString(MENU_ITEMS, menu).commit(); }

    public String getMenu() { return pref.getString(MENU_ITEMS,""); }

    public void saveMods(String mods) { editor.putString(MODS, mods).commit(); }

    public String getMods() { return pref.getString(MODS,""); }

    public void saveOrdering(String order) { editor.putString(CAN_ORDER, order).commit(); }

    public String getOrdering() { return pref.getString(CAN_ORDER,""); }

    public void savePastDue(String pastDue) { editor.putString(PAST_DUE, pastDue).commit(); }

    public String getPastDue() { return pref.getString(PAST_DUE,"No"); }

    public void saveAutoPrintTipAdjust(String print) { editor.putString(AUTO_TIPADJUST, print).commit(); }

    public String getAutoPrintTipAdjust() { return pref.getString(AUTO_TIPADJUST, "No"); }

    public void saveOptionPrint(String print) { editor.putString(OPTION_PRINT, print).commit(); }

    public String getOptionPrint() { return pref.getString(OPTION_PRINT,"Yes"); }

    public void saveOptionEmail(String email) { editor.putString(OPTION_EMAIL, email).commit(); }

    public String getOptionEmail() { return pref.getString(OPTION_EMAIL,"Yes"); }

    public void saveOptionText(String text) { editor.putString(OPTION_TEXT, text).commit(); }

    public String getOptionText() { return pref.getString(OPTION_TEXT,"Yes"); }

    public void saveManager(String manage) { editor.putString(MANAGER, manage).commit(); }

    public String getManager() { return pref.getString(MANAGER,"No"); }

    public void saveAdjustment(String adj) { editor.putString(ADJUSTMENT, adj).commit(); }

    public String getAdjustment() { return pref.getString(ADJUSTMENT,"No"); }

    public void saveUnderPaid(String under) { editor.putString(UNDERPAID, under).commit(); }

    /**
     * The default is the text "0.00", so an unset value still parses as zero instead of failing on
     * empty text.
     */
    public String getUnderPaid() { return pref.getString(UNDERPAID,"0.00"); }

    public void saveFolio(String folio)
    {
        editor.putString(SET_FOLIO, folio).commit();
    }

    public String getFolio()
    {
        return pref.getString(SET_FOLIO, "");
    }

    public void saveRoomId(String _id)
    {
        editor.putString(SET_ROOM, _id).commit();
    }

    public String getRoomId()
    {
        return pref.getString(SET_ROOM, "");
    }

    public void saveAmount(String amount)
    {
        editor.putString(SET_AMOUNT, amount).commit();
    }

    public String getAmount()
    {
        return pref.getString(SET_AMOUNT, "");
    }

    public void saveCashier(String cash)
    {
        editor.putString(SET_CASHIER, cash).commit();
    }

    public String getCashier()
    {
        return pref.getString(SET_CASHIER, "");
    }

    public String getDoctor() { return pref.getString(SET_DOCTOR, ""); }

    public void saveDoctor(String doctor) {editor.putString(SET_DOCTOR, doctor).commit();}

    public void saveReception(String rec) {editor.putString(SET_RECEPTION, rec).commit();}

    public String getReception() {return pref.getString(SET_RECEPTION,""); }

    public void saveDefaultEmp(String def) {editor.putString(DEFAULT_EMP, def).commit();}

    public String getDefaultEmp() {return pref.getString(DEFAULT_EMP,""); }

    public void saveFromDP(String dp) { editor.putString(FROM_DP, dp).commit(); }

    public String getFromDP() { return pref.getString(FROM_DP,"No"); }

    public void saveQSRLoc(String qsr) { editor.putString(QSR_LOCATION, qsr).commit(); }

    /**
     * The default is "Yes".
     */
    public String getQSRLoc() { return pref.getString(QSR_LOCATION,"Yes"); }

    public void saveRetailFastPosting(String rfp) { editor.putString(FAST_POST, rfp).commit(); }

    public String getRetailFastPosting() { return pref.getString(FAST_POST,"No"); }

    public void saveRequireCover(String rc) { editor.putString(REQUIRE_COVER, rc).commit(); }

    /**
     * The default is lowercase "yes", unlike the capitalized "Yes" defaults nearby.
     */
    public String getRequireCover() { return pref.getString(REQUIRE_COVER,"yes"); }

    public void saveGrandTip(String grandtip) { editor.putString(GRAND_TIP, grandtip).commit(); }

    public String getGrandTip() { return pref.getString(GRAND_TIP,"No"); }

    public void saveShowAdjSur(String showAdjSur) { editor.putString(SHOW_ADJSUR, showAdjSur).commit(); }

    public String getShowAdjSur() { return pref.getString(SHOW_ADJSUR,"No"); }

    public void saveIsClover(String sit) { editor.putString(IS_CLOVER, sit).commit(); }

    public String getIsClover() { return pref.getString(IS_CLOVER,"No"); }

    public void saveManufacturer(String maker) { editor.putString(MANUFACTURER, maker).commit(); }

    /**
     * Returns a fixed maker name when unset, so an unset value cannot be detected by an empty
     * check.
     */
    public String getManufacturer() { return pref.getString(MANUFACTURER,"Clover"); }

    public void savePaxDeviceData(String data) { editor.putString(PAX_DEVICE_DATA, data).commit(); }

    /**
     * The default is a JSON object with six fields: pax_id, ip_address, port, timeout, comm and
     * device. Every value is quoted, including the numeric-looking ones, so a JSON reader gets
     * them as strings.
     */
    public String getPaxDeviceData() { return pref.getString(PAX_DEVICE_DATA,"{\"pax_id\":\"1\",\"ip_address\":\"172.0.0.1\",\"port\":\"10009\",\"timeout\":\"60000\",\"comm\":\"TCP\",\"device\":\"D210\"}"); }

    public void saveProcessorReady(String ready) { editor.putString(PROCESSOR_READY, ready).commit(); }

    public String getProcessorReady() { return pref.getString(PROCESSOR_READY,"No"); }

    public void saveAdjSur(String adjsur) { editor.putString(ADJSUR, adjsur).commit(); }

    /**
     * The default is a JSON object with empty adjustments and surcharges arrays, so parsing it
     * yields two zero-length lists rather than failing.
     */
    public String getAdjSur() { return pref.getString(ADJSUR,"{\"adjustments\":[],\"surcharges\":[]}"); }

    public void saveDefaultOrderType(String type) { editor.putString(DEF_ORDER, type).commit(); }

    public String getDefaultOrderType() { return pref.getString(DEF_ORDER,""); }

    public void saveDefaultRevenueCenter(String rev) { editor.putString(DEF_REV, rev).commit(); }

    public String getDefaultRevenueCenter() { return pref.getString(DEF_REV,""); }

    public void saveDefaultTable(String table) { editor.putString(DEF_TABLE, table).commit(); }

    public String getDefaultTable() { return pref.getString(DEF_TABLE,""); }

    public void saveQuanPop(String show) { editor.putString(QUANTITY_POPUP, show).commit(); }

    public String getQuanPop() { return pref.getString(QUANTITY_POPUP, "No"); }

    public void saveUseChecks(String val) { editor.putString(USE_CHECKS, val).commit(); }

    public String getUseChecks() { return pref.getString(USE_CHECKS, "No"); }

    public void saveCancelPayment(String cancel) { editor.putString(CANCEL_PAYMENT, cancel).commit(); }

    public String getCancelPayment() { return pref.getString(CANCEL_PAYMENT, "No"); }

    public void saveAllowSplitCash(String split) { editor.putString(ALLOW_SPLIT_CASH, split).commit(); }

    /**
     * The default is "Yes".
     */
    public String getAllowSplitCash() { return pref.getString(ALLOW_SPLIT_CASH, "Yes"); }

    //----------------------- Time Attendance module related methods ---------------------------------

    public void saveAPIToken(String _api_token)
    {
        // Key "api_token" is separate from the "token" key used by saveToken.
        editor.putString(SET_API_TOKEN, _api_token).commit();
    }

    public String getAPIToken()
    {
        return pref.getString(SET_API_TOKEN, "");
    }

    public void saveTimeAttandace(String _attandance)
    {
        editor.putString(SET_TIME_ATTANDACE, _attandance).commit();
    }

    public String getTimeAttandace()
    {
        return pref.getString(SET_TIME_ATTANDACE, "No");
    }

    public void setPunching(String _punching)
    {
        editor.putString(SET_PUNCHING, _punching).commit();
    }

    public String getPunching()
    {
        return pref.getString(SET_PUNCHING, "No");
    }

    public void setCheckList(String _checkList)
    {
        editor.putString(SET_CHECK_LIST, _checkList).commit();
    }

    public String getCheckList()
    {
        return pref.getString(SET_CHECK_LIST, "No");
    }

    public void setAccessQuality(String _accessQuality)
    {
        editor.putString(SET_ACCESS_QUALITY, _accessQuality).commit();
    }

    public String getAccessQuality()
    {
        return pref.getString(SET_ACCESS_QUALITY, "No");
    }

    public void setPettyCash(String _pettyCash)
    {
        editor.putString(SET_PETTY_CASH, _pettyCash).commit();
    }

    public String getPettyCash()
    {
        return pref.getString(SET_PETTY_CASH, "No");
    }

    public void setAccessTraining(String _accessTraining)
    {
        editor.putString(SET_ACCESS_TRAINING, _accessTraining).commit();
    }

    public String getAccessTraining()
    {
        return pref.getString(SET_ACCESS_TRAINING, "No");
    }

    public void savePunchStatus(String _punchStatus)
    {
        editor.putString(SET_PUNCH_STATUS, _punchStatus).commit();
    }

    public String getPunchStatus()
    {
        // Defaults to empty text when no punch status has been saved.
        return pref.getString(SET_PUNCH_STATUS, "");
    }

    public void saveAccessReservation(String _punchStatus)
    {
        editor.putString(SET_ACCESS_RESERVATION, _punchStatus).commit();
    }

    public String getAccessReservation()
    {
        // Defaults to empty text rather than "No", so a check for "No" does not match an unset
        // value.
        return pref.getString(SET_ACCESS_RESERVATION, "");
    }

    public void setReservationInterval(String _interval)
    {
        editor.putString(SET_INTERVAL, _interval).commit();
    }

    public String getReservationInterval()
    {
        // The default is the text "15".
        return pref.getString(SET_INTERVAL, "15");
    }

    public void setAccessInventory(String _access_bo_inventory)
    {
        editor.putString(SET_ACCESS_INVENTORY, _access_bo_inventory).commit();
    }

    public String getAccessInventory()
    {
        // Defaults to empty text rather than "No", like getAccessReservation.
        return pref.getString(SET_ACCESS_INVENTORY, "");
    }

    public void saveCorpId(String id)
    {
        // Stored under the short key "id", which no other constant in the class uses.
        editor.putString(SET_CORP_ID, id).commit();
    }

    public String getCorpId()
    {
        return pref.getString(SET_CORP_ID, "");
    }

    public void saveCorpLoginId(String loginid)
    {
        editor.putString(SET_CORP_LOGIN_ID, loginid).commit();
    }

    public String getCorpLoginId()
    {
        return pref.getString(SET_CORP_LOGIN_ID, "");
    }

    public void saveStartDate(String date)
    {
        editor.putString(START_DATE, date).commit();
    }

    public String getStartDate()
    {
        return pref.getString(START_DATE, "");
    }

    public void saveEndDate(String date)
    {
        editor.putString(END_DATE, date).commit();
    }

    public String getEndDate()
    {
        return pref.getString(END_DATE, "");
    }

}
