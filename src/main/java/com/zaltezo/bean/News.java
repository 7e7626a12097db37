/*
 * Holds one record as a mutable bean. Most fields are strings for identifiers, customer and
 * business details and times, with two double coordinates and an int status, each behind a plain
 * getter and setter. NewsList.parseJson creates one per element of a JSON data array, fills most
 * fields from it and sets up_status to 1 itself. The int id goes to the inherited Entity field
 * through setId and is kept apart from the string _id.
 */
package com.zaltezo.bean;

public class News extends Entity{
    private String _id;
    /**
     * parseJson never sets login_name, bar_cnt, up_time or init_cust_loc, so after parsing they
     * stay null until a caller sets them.
     */
    private String login_name;
    /**
     * Latitude and longitude are plain doubles that start at 0.0, so an unset position reads the
     * same as a real 0.0 coordinate.
     */
    private double lat;
    private double lng;
    /**
     * Times and dates are kept as raw text with no parsing here, so format checks fall to whoever
     * reads them.
     */
    private String bar_time;
    private String bar_cnt;
    /**
     * This is 0 until set; parseJson sets it to 1 for each record it builds, whatever the JSON
     * holds.
     */
    private int up_status;
    private String up_time;
    private String imsi;
    private String provider;
    private String cust_code;
    private String cust_name;
    private String lic_num;
    private String legal_person;
    private String busi_tel;
    private String busi_addr;
    private String busi_yt;
    private String active_date;
    private String id_num;
    private String init_cust_loc;

    /**
     * Writes the int id inherited from Entity, not the string _id. This class has no matching
     * getter, so the value is read through Entity.
     */
    public void setId(int id){
        this.id = id;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getBar_time() {
        return bar_time;
    }

    public void setBar_time(String bar_time) {
        this.bar_time = bar_time;
    }

    public String getBar_cnt() {
        return bar_cnt;
    }

    public void setBar_cnt(String bar_cnt) {
        this.bar_cnt = bar_cnt;
    }

    public int getUp_status() {
        return up_status;
    }

    public void setUp_status(int up_status) {
        this.up_status = up_status;
    }

    public String getUp_time() {
        return up_time;
    }

    public void setUp_time(String up_time) {
        this.up_time = up_time;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getCust_code() {
        return cust_code;
    }

    public void setCust_code(String cust_code) {
        this.cust_code = cust_code;
    }

    public String getCust_name() {
        return cust_name;
    }

    public void setCust_name(String cust_name) {
        this.cust_name = cust_name;
    }

    public String getLic_num() {
        return lic_num;
    }

    public void setLic_num(String lic_num) {
        this.lic_num = lic_num;
    }

    public String getLegal_person() {
        return legal_person;
    }

    public void setLegal_person(String legal_person) {
        this.legal_person = legal_person;
    }

    public String getBusi_tel() {
        return busi_tel;
    }

    public void setBusi_tel(String busi_tel) {
        this.busi_tel = busi_tel;
    }

    public String getBusi_addr() {
        return busi_addr;
    }

    public void setBusi_addr(String busi_addr) {
        this.busi_addr = busi_addr;
    }

    public String getBusi_yt() {
        return busi_yt;
    }

    public void setBusi_yt(String busi_yt) {
        this.busi_yt = busi_yt;
    }

    public String getActive_date() {
        return active_date;
    }

    public void setActive_date(String active_date) {
        this.active_date = active_date;
    }

    public String getId_num() {
        return id_num;
    }

    public void setId_num(String id_num) {
        this.id_num = id_num;
    }

    public String getInit_cust_loc() {
        return init_cust_loc;
    }

    public void setInit_cust_loc(String init_cust_loc) {
        this.init_cust_loc = init_cust_loc;
    }
}
