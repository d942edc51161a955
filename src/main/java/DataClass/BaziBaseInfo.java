/*
 * Immutable holder for one saved record shown in the record list: the constructor sets every field
 * once and getters read them, with dates, sex and id all kept as strings.
 */
package DataClass;

/**
 * 八字库列表中的一条记录
 */
public class BaziBaseInfo {

    private String name;
    private String sex;
    private String birth_date;
    private String birth_time;
    private String place_province;
    private String place_city;
    private String id;

    /**
     * Arguments run name, sex, date, time, province, city, with id last, unlike
     * Libs.getRecordJson, which takes id first.
     */
    public BaziBaseInfo(String name, String sex, String birth_date, String birth_time, String place_province, String place_city, String id) {
        this.name = name;
        this.sex = sex;
        this.birth_date = birth_date;
        this.birth_time = birth_time;
        this.place_province = place_province;
        this.place_city = place_city;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getBirth_date() {
        return birth_date;
    }

    public String getBirth_time() {
        return birth_time;
    }

    public String getPlace_province() {
        return place_province;
    }

    public String getPlace_city() {
        return place_city;
    }

    public String getId() {
        return id;
    }
}
