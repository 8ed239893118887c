package tv.pelbevex.been;

import java.util.List;

/**
 * 分类对象
 */
public class CategoryItem {
    /**
     * 分类id
     */
    public int id;
    /**
     * 分类类型
     */
    public int type;
    /**
     * 分类名称
     */
    public String name;
    /**
     * 分类图标
     */
    public String url;
    /**
     * 分类下的广告列表
     */
    public List<AdMedia> items;
}
