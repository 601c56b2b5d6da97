/*
 * Plain fields filled from JSON; source_id means different things for different op_type values, so
 * read it only together with op_type.
 */
package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * A jump operation parsed from the jump_op JSON of a message, an ad or a web page.
 */
public class JumpOpEntity implements Serializable {

    public int                op_type;              // 跳转类型
    public String             redirect_url;         // 跳转url
    public int                source_id;            // 资源id (op 43: series_type, op 44: catalog_id)
}
