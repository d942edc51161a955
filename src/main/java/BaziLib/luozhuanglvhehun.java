package BaziLib;

/**
 * 合婚相关，目前只用到性别
 */
public class luozhuanglvhehun {

    // 乾造为 man，坤造为 woman
    public enum sex { man, woman }
}
