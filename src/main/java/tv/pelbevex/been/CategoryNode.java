package tv.pelbevex.been;

import java.util.List;

/**
 * 分类节点
 */
public class CategoryNode {
    /**
     * 分类标题
     */
    public String title;

    /**
     * 当前分类下的子分类列表
     */
    public List<CategoryItem> children;

}
