/*
 * Holds the fixed display strings and two category tables for the video browser. Each table row
 * has three strings: a display name, a server code and a type. Every movie row uses type "3",
 * while TV rows mix "1" and "3". TV codes containing "1_tv_area" make
 * TVMoreDataLoader.fetchPrograms switch to its container URL, and that URL ignores the row's type.
 */
package com.xiaomi.mitv.phone.assistant.thirdparty.tvmore;

public final class TVMoreCategories {

  public static final String TITLE_TV_VIDEO = "电视猫视频"; // Title
  public static final String HOT_MOVIE_TITLE = "热播电影";
  public static final String HOT_TV_TITLE = "热播美剧";

  /**
   * Read index 0 as the label, 1 as the code passed to fetchMovies, and 2 as the type. No movie
   * code contains "1_tv_area", so every movie row goes through the programs URL. That URL also
   * carries a fixed type of "3" in fetchMovies, so the table's type is not read there.
   */
  public static final String[][] MOVIE_CATEGORIES = {
    {"院线大片", "movie_hot", "3"},
    {"亿元票房", "movie_yiyuan", "3"},
    {"七日更新", "movie_7days", "3"},
    {"专题集锦", "movie_zhuanti", "3"},
    {"影人专区", "movie_star", "3"},
    {"二战风云", "movie_erzhan", "3"},
    {"冷门佳片", "movie_lengmen", "3"},
    {"每周推荐", "movie_linghuo", "3"},
    {"奥斯卡", "movie_aosika", "3"},
    {"粤语佳片", "movie_yueyu", "3"},
    {"蓝光赏析", "bd_movie", "3"},
    {"好莱坞", "movie_hollywood", "3"},
    {"华语精选", "movie_huayu", "3"},
    {"日韩亚太", "movie_yazhou", "3"},
    {"电影聚焦", "movie_jujiaodian", "3"},
    {"特色影院", "movie_teseyingyuan", "3"},
    {"系列电影", "movie_xilie", "3"},
  };

  // 名称/ code/下面应该使用的type
  public static final String[][] TV_CATEGORIES = {
    {"特色美剧", "1_tv_area_oumei", "1"},
    {"华语热播", "tv_genbo", "1"},
    {"海外同步", "tv_guowai_lianzai", "1"},
    {"电视剧专题", "tv_zhuanti", "1"},
    {"常青剧", "dianshiju_tuijain", "1"},
    {"抗战风云", "tv_kangzhanfengyun", "3"},
    {"剧星专区", "tv_meizhouyixing", "1"},
    {"电视原声", "tv_yuansheng", "3"},
    {"香港TVB", "1_tv_area_xianggang", "1"},
    {"韩剧热流", "1_tv_area_hanguo", "1"},
    {"仙侠玄幻", "tv_xianxiaxuanhuan", "3"},
    {"大陆剧场", "1_tv_area_neidi", "1"},
    {"经典重温", "tv_jingdianchongwen", "3"},
    {"10亿俱乐部", "tv_julebu", "3"},
    {"台湾剧集", "1_tv_area_taiwan", "1"},
    {"日剧集锦", "1_tv_area_riben", "1"},
    {"英伦佳剧", "1_tv_area_yingguo", "1"},
    {"其他地区", "1_tv_area_qita", "1"},
    {"粤语专区", "tv_yueyu", "1"},
  };
}
