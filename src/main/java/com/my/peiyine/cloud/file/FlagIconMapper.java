package com.my.peiyine.cloud.file;

import com.my.peiyine.R;

/**
 * 语言代码到国旗图标的映射器
 * 
 * <p>根据语言代码返回对应的国旗资源 ID</p>
 * 
 * <p>语言代码到国旗的映射规则：</p>
 * <ul>
 *   <li>zh（汉语）→ 中国国旗</li>
 *   <li>en（英语）→ 英语国旗</li>
 *   <li>yue（粤语）→ 中国国旗</li>
 *   <li>jp（日语）→ 日本国旗</li>
 *   <li>kor（韩语）→ 韩国国旗</li>
 *   <li>fra（法语）→ 法国国旗</li>
 *   <li>spa（西班牙语）→ 西班牙国旗</li>
 *   <li>th（泰语）→ 泰国国旗</li>
 *   <li>ara（阿拉伯语）→ 沙特国旗</li>
 *   <li>ru（俄语）→ 俄罗斯国旗</li>
 *   <li>pt（葡萄牙语）→ 葡萄牙国旗</li>
 *   <li>de（德语）→ 德国国旗</li>
 *   <li>it（意大利语）→ 意大利国旗</li>
 *   <li>el（希腊语）/ nl（荷兰语）→ 美国国旗（默认）</li>
 *   <li>pl（波兰语）→ 波兰国旗</li>
 *   <li>bul（保加利亚语）/ est（爱沙尼亚语）→ 美国国旗（默认）</li>
 *   <li>dan（丹麦语）→ 丹麦国旗</li>
 *   <li>fin（芬兰语）/ cs（捷克语）→ 美国国旗（默认）</li>
 *   <li>rom（罗马尼亚语）→ 罗马尼亚国旗</li>
 *   <li>slo（斯洛文尼亚语）/ swe（瑞典语）/ hu（匈牙利语）/ vie（越南语）→ 美国国旗（默认）</li>
 *   <li>cht（繁体中文）→ 中国国旗</li>
 *   <li>wyw（文言文）→ 中国国旗</li>
 *   <li>其它 → 美国国旗（默认）</li>
 * </ul>
 * 
 */
public class FlagIconMapper {
    
    /**
     * 根据语言代码获取国旗图标资源 ID
     * 
     * @param lang 语言代码（如 "zh", "en", "jp" 等）
     * @return 国旗图标资源 ID
     */
    public static int getFlagResId(String lang) {
        // lang must be non-null because equals() is called on it. Matching is exact and
        // case-sensitive, so "ZH" falls through to the USA flag. The first matching branch wins.
        if(lang.equals("zh")){
            return R.mipmap.flag_c_china;
        }else if(lang.equals("en")){
            // English has its own icon, separate from the USA flag used as the fallback.
            return R.mipmap.flag_c_english;
        }else if(lang.equals("yue")){
            // Cantonese, traditional Chinese ("cht") and "wyw" share the China flag with "zh".
            return R.mipmap.flag_c_china;
        }else if(lang.equals("jp")){
            return R.mipmap.flag_c_japan;
        }else if(lang.equals("kor")){
            return R.mipmap.flag_c_korea;
        }else if(lang.equals("fra")){
            return R.mipmap.flag_c_french;
        }else if(lang.equals("spa")){
            return R.mipmap.flag_c_spanish;
        }else if(lang.equals("th")){
            return R.mipmap.flag_c_thailand;
        }else if(lang.equals("ara")){
            return R.mipmap.flag_c_saudi;
        }else if(lang.equals("ru")){
            return R.mipmap.flag_c_russia;
        }else if(lang.equals("pt")){
            return R.mipmap.flag_c_portugal;
        }else if(lang.equals("de")){
            return R.mipmap.flag_c_german;
        }else if(lang.equals("it")){
            return R.mipmap.flag_c_italy;
        }else if(lang.equals("el")){
            // These branches return the same icon as the fallback. Giving one of these languages
            // its own flag only needs its return changed.
            return R.mipmap.flag_c_usa;
        }else if(lang.equals("nl")){
            return R.mipmap.flag_c_usa;
        }else if(lang.equals("pl")){
            return R.mipmap.flag_c_polish;
        }else if(lang.equals("bul")){
            return R.mipmap.flag_c_usa;
        }else if(lang.equals("est")){
            return R.mipmap.flag_c_usa;
        }else if(lang.equals("dan")){
            return R.mipmap.flag_c_danish;
        }else if(lang.equals("fin")){
            return R.mipmap.flag_c_usa;
        }else if(lang.equals("cs")){
            return R.mipmap.flag_c_usa;
        }else if(lang.equals("rom")){
            return R.mipmap.flag_c_roman;
        }else if(lang.equals("slo")){
            return R.mipmap.flag_c_usa;
        }else if(lang.equals("rom")){
            return R.mipmap.flag_c_usa;
        }else if(lang.equals("swe")){
            return R.mipmap.flag_c_usa;
        }else if(lang.equals("hu")){
            return R.mipmap.flag_c_usa;
        }else if(lang.equals("vie")){
            return R.mipmap.flag_c_usa;
        }else if(lang.equals("cht")){
            return R.mipmap.flag_c_china;
        }else if(lang.equals("wyw")){
            return R.mipmap.flag_c_china;
        }else {
            // Any unlisted code, including an empty string, gets the USA flag.
            return R.mipmap.flag_c_usa;
        }
    }
}
