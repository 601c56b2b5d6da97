/*
 * Carries both results in one post, so a receiver can handle the catalog and any certificate
 * together; the constructor stores them without checks.
 */
package com.pelbelor.fep.aphone.event;

import com.pelbelor.fep.aphone.entity.course.CourseCatalogEntity;
import com.pelbelor.fep.aphone.entity.course.CourseSignResultEntity;

/**
 * Posted when a catalog was studied, with the certificate earned by it, if any. Either may be
 * null.
 */
public class CatalogUpdateEvent {

    public CourseCatalogEntity    currentCatalog;
    public CourseSignResultEntity certificateResult;

    public CatalogUpdateEvent(CourseCatalogEntity currentCatalog, CourseSignResultEntity certificateResult) {
        this.currentCatalog = currentCatalog;
        this.certificateResult = certificateResult;
    }
}
