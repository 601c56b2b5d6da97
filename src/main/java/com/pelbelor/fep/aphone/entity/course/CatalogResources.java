package com.pelbelor.fep.aphone.entity.course;

import java.util.List;

/**
 * 目录资源及签到状态
 */
public class CatalogResources{

    /**
     * Both status fields use 1 and 2, so zero means no value was set.
     */
    public int sign_status; // (int) 是否签到, 1是, 2否
    public int box_status; // (int) 宝箱状态, 1有，2无
    public List<CourseResourceEntity> catalog_resource_list; // (object) 目录下资源列表

}
