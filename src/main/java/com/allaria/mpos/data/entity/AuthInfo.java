/*
 * Holds the logged-in merchant's session data and saves it as JSON in shared preferences under
 * KEY_AUTHINFO. getCurrentAuthInfo loads it and updateCurrentAuthInfo writes it back. Some fields
 * are instance fields and others are static, so the static ones are shared by every AuthInfo in
 * the process even though they are set through instance setters. setFuncList turns a server list
 * of function entries into one status string per known function code, which the state getters then
 * return.
 */
package com.allaria.mpos.data.entity;

import android.text.TextUtils;

import com.allaria.mpos.base.Database;
import com.allaria.mpos.http.impl.EntityParser;
import com.allaria.mpos.ui.activity.MyNotice;

import java.util.ArrayList;
import java.util.Map;

public class AuthInfo {

    /**
     * Shared-preferences key holding the JSON form of the current AuthInfo.
     */
    static final String KEY_AUTHINFO = "KEY_AUTHINFO";

    private String MERC_ABBR = "";
    /**
     * Unlike most string fields here, this one has no "" default and starts null.
     */
    private String PHONENUM;
    private String BANKCARD = "";
    private String RETURNCODE = "";
    private String RETURNCON = "";
    private String PASS = "";
    private String TOKEN_ID = "";
    private String MERC_ID = "";
    private String TAG = "";

    /**
     * Static from here on: calling setFlashPayIs, setXiaohu, setVersion, setIpstate,
     * setLocationState, setISFIRST, setMERC_NAME or setdrivSNs on any instance changes the value
     * every instance returns.
     */
    private static boolean flashpayis = false;
    private static boolean xiaohu = false;
    private static String version;
    private static String IPstate;
    private static String locationState;
    private String FLASH = "";
    private static String ISFIRST;
    private static String MERC_NAME = "";
    private static String stateM151 = "";
    //20100201
    private String state20100201;
    //2013010
    public String state2013010 = "";
    //2010090
    private String state2010090;
    private String stateM146;
    private String stateM116;
    private String stateM142;
    private String stateM119;
    private String stateM282;
    private static String drivSN = "";
    private String stateM155;
    private String stateM158;

    private String AGT_REC_CD = "";
    private ArrayList<MyNotice> noticeList;
    private ArrayList<Map<String, String>> picturesGet;
    /**
     * Starts as an empty list, so getFuncList returns non-null until setFuncList is given null.
     */
    private ArrayList<Map<String, String>> funcList = new ArrayList<Map<String, String>>();
    public final String FILEPATHW = "filepathw";

    public static AuthInfo getCurrentAuthInfo() {
        AuthInfo info = null;
        // A missing key yields "" and takes the empty-instance branch below.
        String json = Database.getSharedPreferences().getString(KEY_AUTHINFO, "");
        if (json.length() == 0) {
            info = new AuthInfo();
        } else {
            try {
                info = new EntityParser<AuthInfo>().fromJson(json, AuthInfo.class);
            } catch (EntityParser.ParserException e) {
                // Unparsable JSON gives a fresh AuthInfo with default values instead of
                // propagating the error.
                info = new AuthInfo();
            }
        }
        // The result is built from stored JSON, so changes to it are kept only after it is passed
        // to updateCurrentAuthInfo.
        return info;
    }

    public static void updateCurrentAuthInfo(AuthInfo authInfo) {
        // A null argument is ignored and the previously stored JSON stays in place.
        if (authInfo != null) {
            Database.getSharedPreferences()
                    .edit()
                    .putString(KEY_AUTHINFO, new EntityParser<AuthInfo>()
                            .toJson(authInfo))
                    .commit();
        }
    }

    public void setPicturesGet(ArrayList<Map<String, String>> picturesGet) {
        this.picturesGet = picturesGet;
    }

    public ArrayList<Map<String, String>> getPicturesGet() {
        return picturesGet;
    }

    public void setPHONENUM(String PHONENUM) {
        this.PHONENUM = PHONENUM;
    }

    public String getPHONENUM() {
        return PHONENUM;
    }

    public void setAGT_REC_CD(String AGT_REC_CD) {
        this.AGT_REC_CD = AGT_REC_CD;
    }

    public String getAGT_REC_CD() {
        return AGT_REC_CD;
    }

    public void setNoticeList(ArrayList<MyNotice> noticeList) {
        this.noticeList = noticeList;
    }

    public ArrayList<MyNotice> getNoticeList() {
        return noticeList;
    }

    public void setMERC_ABBR(String MERC_ABBR) {
        this.MERC_ABBR = MERC_ABBR;
    }

    public String getMERC_ABBR() {
        return MERC_ABBR;
    }

    public void setVersion(String version) {
        AuthInfo.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void setFlashPayIs(boolean flashpayis) {
        AuthInfo.flashpayis = flashpayis;
    }

    public boolean getFlashPayIs() {
        return flashpayis;
    }

    public void setXiaohu(boolean xiaohu) {
        AuthInfo.xiaohu = xiaohu;
    }

    public boolean getXiaohu() {
        return xiaohu;
    }

    /**
     * Pairs with getFlashPayIsCheck. It stores an instance string separate from the static boolean
     * behind setFlashPayIs.
     */
    public void setFlashIsCheck(String FLASH) {
        this.FLASH = FLASH;
    }

    public String getFlashPayIsCheck() {
        return FLASH;
    }

    public void setMERC_NAME(String MERC_NAME) {
        AuthInfo.MERC_NAME = MERC_NAME;
    }

    public String getMERC_NAME() {
        return MERC_NAME;
    }

    public void setIpstate(String IPstate) {
        AuthInfo.IPstate = IPstate;
    }

    public String getIpstate() {
        return IPstate;
    }

    public void setLocationState(String locationState) {
        AuthInfo.locationState = locationState;
    }

    public String getLocationState() {
        return locationState;
    }

    public String getBANKCARD() {
        return BANKCARD;
    }

    public String getRETURNCODE() {
        return RETURNCODE;
    }

    public void setRETURNCODE(String RETURNCODE) {
        this.RETURNCODE = RETURNCODE;
    }

    public String getRETURNCON() {
        return RETURNCON;
    }

    public void setRETURNCON(String RETURNCON) {
        this.RETURNCON = RETURNCON;
    }

    public String getTOKEN_ID() {
        return TOKEN_ID;
    }

    public void setTOKEN_ID(String TOKEN_ID) {
        this.TOKEN_ID = TOKEN_ID;
    }

    public String getMERC_ID() {
        return MERC_ID;
    }

    public void setMERC_ID(String MERC_ID) {
        this.MERC_ID = MERC_ID;
    }

    public String getTAG() {
        return TAG;
    }

    public void setTAG(String TAG) {
        this.TAG = TAG;
    }

    public String getISFIRST() {
        return ISFIRST;
    }

    public void setISFIRST(String ISFIRST) {
        AuthInfo.ISFIRST = ISFIRST;
    }

    public String getPASS() {
        return PASS;
    }

    public void setPASS(String PASS) {
        this.PASS = PASS;
    }

    public ArrayList<Map<String, String>> getFuncList() {
        return funcList;
    }

    public void setFuncList(ArrayList<Map<String, String>> funcList) {
        // Keeps the list as given and then derives one status string per known FUNC_NO. Each
        // status is FUNC_STS, with "," and FUNC_RMK appended when FUNC_RMK is non-empty.
        this.funcList = funcList;
        // A null list throws here. Entries with unknown FUNC_NO values are skipped.
        for (int i = 0; i < this.funcList.size(); i++) {
            Map<String, String> map = funcList.get(i);
            // An entry without FUNC_NO gives null, and no.equals below then throws
            // NullPointerException.
            String no = map.get("FUNC_NO");
            // Each matching entry overwrites its field, so with duplicate codes the last entry
            // wins. A code absent from a later list keeps its value from the earlier call.
            if (no.equals("2010020")) {
                state20100201 = map.get("FUNC_STS");
                if (map.get("FUNC_RMK") == null || map.get("FUNC_RMK").equals("")) {

                } else {
                    // Example: FUNC_STS "1" and FUNC_RMK "A" give "1,A". A null or "" FUNC_RMK
                    // leaves just "1".
                    state20100201 += "," + map.get("FUNC_RMK");
                }
            } else if (no.equals("2013010")) {
                state2013010 = map.get("FUNC_STS");
                if (map.get("FUNC_RMK") == null || map.get("FUNC_RMK").equals("")) {

                } else {
                    state2013010 += "," + map.get("FUNC_RMK");
                }
            } else if (TextUtils.equals(no, "2010090")) {
                state2010090 = map.get("FUNC_STS");
                if (map.get("FUNC_RMK") == null || map.get("FUNC_RMK").equals("")) {

                } else {
                    state2010090 += "," + map.get("FUNC_RMK");
                }
            } else if (TextUtils.equals(no, "M142")) {
                stateM142 = map.get("FUNC_STS");
                if (map.get("FUNC_RMK") == null || map.get("FUNC_RMK").equals("")) {

                } else {
                    stateM142 += "," + map.get("FUNC_RMK");
                }
            } else if (TextUtils.equals(no, "M119")) {
                stateM119 = map.get("FUNC_STS");
                if (map.get("FUNC_RMK") == null || map.get("FUNC_RMK").equals("")) {

                } else {
                    stateM119 += "," + map.get("FUNC_RMK");
                }
            } else if (TextUtils.equals(no, "M116")) {
                stateM116 = map.get("FUNC_STS");
                if (map.get("FUNC_RMK") == null || map.get("FUNC_RMK").equals("")) {

                } else {
                    stateM116 += "," + map.get("FUNC_RMK");
                }
            } else if (TextUtils.equals(no, "M146")) {
                stateM146 = map.get("FUNC_STS");
                if (map.get("FUNC_RMK") == null || map.get("FUNC_RMK").equals("")) {

                } else {
                    stateM146 += "," + map.get("FUNC_RMK");
                }
            } else if (no.equals("M151")) {
                // stateM151 is static, so this value is shared by all AuthInfo instances.
                stateM151 = map.get("FUNC_STS");
                if (map.get("FUNC_RMK") == null || map.get("FUNC_RMK").equals("")) {

                } else {
                    stateM151 += "," + map.get("FUNC_RMK");
                }
            } else if (no.equals("M155")) {
                stateM155 = map.get("FUNC_STS");
                if (map.get("FUNC_RMK") == null || map.get("FUNC_RMK").equals("")) {

                } else {
                    stateM155 += "," + map.get("FUNC_RMK");
                }
            } else if (no.equals("M158")) {
                stateM158 = map.get("FUNC_STS");
                if (map.get("FUNC_RMK") == null || map.get("FUNC_RMK").equals("")) {

                } else {
                    stateM158 += "," + map.get("FUNC_RMK");
                }
            } else if (no.equals("M282")) {
                stateM282 = map.get("FUNC_STS");
                if (map.get("FUNC_RMK") == null || map.get("FUNC_RMK").equals("")) {

                } else {
                    stateM282 += "," + map.get("FUNC_RMK");
                }
            }
        }

    }

    /**
     * Returns the M282 status built by setFuncList, or null if no M282 entry has been seen.
     */
    public String getM282() {
        return stateM282;
    }

    /**
     * Static and defaulting to "". It is set only through setdrivSNs.
     */
    public String getdrivSN() {
        return drivSN;
    }

    public String getstateM155() {
        return stateM155;
    }

    public String getstateM158() {
        return stateM158;
    }

    /**
     * Defaults to "" rather than null, unlike most of the other state getters.
     */
    public String getstate2013010() {
        return state2013010;
    }

    public String getstateM151() {
        return stateM151;
    }

    public void setdrivSNs(String drivSN) {
        AuthInfo.drivSN = drivSN;
    }

    /**
     * Returns the field filled for FUNC_NO "2010020"; it is null until such an entry is seen.
     */
    public String getState2010020() {
        return state20100201;
    }

    public String getState2010090() {
        return state2010090;
    }

    public String getStateM142() {
        return stateM142;
    }

    public String getStateM119() {
        return stateM119;
    }

    public String getStateM116() {
        return stateM116;
    }

    public String getStateM146() {
        return stateM146;
    }
}
