/*
 * Finds the 神煞 of a pillar by table lookup. names checks one stem–branch pair against every RULES
 * row, taking each row's target list from the chart positions it names. shengsha runs it over the
 * four natal pillars and adds 魁罡 for the day pillar, while shengshadayun runs it for one extra
 * pillar against the same chart. The sex argument only filters rows tagged man or woman.
 */
package BaziLib;

/**
 * 神煞：按日干、年干、年支、日支、月支查表
 */
public class LuozhuangshengSha {

    /*
     * 每条：神煞名、取键的命盘位置（1 年干 2 年支 4 月支 5 日干 6 日支）、
     * 目标字（按键在十干或十二支中的序号对条数取模，逗号分隔）、可选的性别。
     * 三合类按支序号模 4 分组：申子辰、巳酉丑、寅午戌、亥卯未。
     */
    private static final String[][] RULES = {
            {"天乙贵人", "15", "丑未,子申,亥酉,亥酉,丑未,子申,丑未,寅午,卯巳,卯巳"},
            {"太极贵人", "15", "子午,子午,卯酉,卯酉,辰戌丑未,辰戌丑未,寅亥,寅亥,巳申,巳申"},
            {"文昌贵人", "15", "巳,午,申,酉,申,酉,亥,子,寅,卯"},
            {"禄神", "5", "寅,卯,巳,午,巳,午,申,酉,亥,子"},
            {"羊刃", "5", "卯,辰,午,未,午,未,酉,戌,子,丑"},
            {"驿马", "26", "寅,亥,申,巳"},
            {"桃花", "26", "酉,午,卯,子"},
            {"华盖", "26", "辰,丑,戌,未"},
            {"将星", "26", "子,酉,午,卯"},
            {"劫煞", "26", "巳,寅,亥,申"},
            {"亡神", "26", "亥,申,巳,寅"},
            {"红鸾", "2", "卯,寅,丑,子,亥,戌,酉,申,未,午,巳,辰"},
            {"天喜", "2", "酉,申,未,午,巳,辰,卯,寅,丑,子,亥,戌"},
            {"孤辰", "2", "寅,寅,巳,巳,巳,申,申,申,亥,亥,亥,寅"},
            {"寡宿", "2", "戌,戌,丑,丑,丑,辰,辰,辰,未,未,未,戌"},
            {"天德贵人", "4", "巳,庚,丁,申,壬,辛,亥,甲,癸,寅,丙,乙"},
            {"月德贵人", "4", "壬,庚,丙,甲"},
            // 元辰：阳男阴女在年支所冲之后一位，阴男阳女在前一位
            {"元辰", "2", "未,午,酉,申,亥,戌,丑,子,卯,寅,巳,辰", "man"},
            {"元辰", "2", "巳,申,未,戌,酉,子,亥,寅,丑,辰,卯,午", "woman"},
    };
    /**
     * The string holds stem–branch pairs only, so contains(gan + zhi) matches just the four listed
     * pairs, never a branch–stem pair straddling two of them.
     */
    private static final String KUIGANG = "庚辰庚戌壬辰戊戌";

    // chart：[0] 空，[1..8] 年干 年支 月干 月支 日干 日支 时干 时支；返回“年|月|日|时”
    public String shengsha(String[] chart, luozhuanglvhehun.sex sex) {
        StringBuilder result = new StringBuilder();
        for (int p = 0; p < 4; p++) {
            String gan = chart[1 + 2 * p];
            String zhi = chart[2 + 2 * p];
            String names = names(gan, zhi, chart, sex);
            if (p == 2 && KUIGANG.contains(gan + zhi)) {
                names = (names + " 魁罡").trim();
            }
            result.append(p == 0 ? "" : "|").append(names);
        }
        return result.toString();
    }

    // 大运、流年或流月之柱带来的神煞
    public String shengshadayun(String pillar, String[] chart, luozhuanglvhehun.sex sex) {
        // Anything but a two-character pillar, including null and empty, yields "".
        return pillar == null || pillar.length() != 2 ? "" : names(pillar.substring(0, 1), pillar.substring(1, 2), chart, sex);
    }

    // 一柱（干 gan、支 zhi）的神煞，空格分隔
    private String names(String gan, String zhi, String[] chart, luozhuanglvhehun.sex sex) {
        if (Libs.index(Libs.GAN, gan) < 0 || Libs.index(Libs.ZHI, zhi) < 0) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (String[] rule : RULES) {
            // A row with a fourth field applies only when it equals the sex's enum name.
            if (rule.length > 3 && !rule[3].equals(sex.name())) {
                continue;
            }
            String[] targets = rule[2].split(",");
            for (char position : rule[1].toCharArray()) {
                String key = chart[position - '0'];
                // A key is either a stem or a branch, so exactly one index is non-negative and max
                // picks it; the modulo folds branches into the 三合 groups. Example: 驿马 with year
                // branch 午 (6) gives 6 % 4 = 2, target 申.
                String target = targets[Math.max(Libs.index(Libs.GAN, key), Libs.index(Libs.ZHI, key)) % targets.length];
                if (target.contains(gan) || target.contains(zhi)) {
                    result.append(" ").append(rule[0]);
                    // break records a row once even if several key positions match.
                    break;
                }
            }
        }
        return result.toString().trim();
    }
}
