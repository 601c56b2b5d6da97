/*
 * Carries only the catalog id and the new status code; receivers match catalogId to find the
 * catalog it concerns.
 */
package com.pelbelor.fep.aphone.event;

/**
 * Posted when the study status of a catalog changed.
 */
public class CatalogStatusEvent {

    public int catalogId;
    public int studyStatus;     // 学习状态

    public CatalogStatusEvent(int catalogId, int studyStatus) {
        this.catalogId = catalogId;
        this.studyStatus = studyStatus;
    }
}
