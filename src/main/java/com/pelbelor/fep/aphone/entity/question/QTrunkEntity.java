/*
 * Holds a question stem's text, image, audio, type and standard score.
 */
package com.pelbelor.fep.aphone.entity.question;

import java.io.Serializable;

//题干
public class QTrunkEntity implements Serializable {
    public String content;//内容
    public String question_guid ;
    public String img_url ;
    public String audio_url ;
    public String type;
    public String choice_typ;
    public String oral_content;
    public int standard_score;                   //标准分
    /**
     * Content counts as HTML when it holds a '<' and a '>' anywhere, in either order, for example
     * "a>b<c". Null content gives false, and the non-short-circuit & evaluates both checks.
     */
    public boolean isHtmlText() {
        return content == null ? false : (content.contains("<") & content
                .contains(">"));
    }
}
