/*
 * Requests the signed resource list for one catalog, decoded as a CatalogResources wrapper. On a
 * successful reply it stamps every entry of catalog_resource_list with the caller's course type,
 * and fills catalog_id with the requested id where it is 0. The key sent is course_catalog_id, not
 * catalog_id. createRequest takes catalog id, then course type.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.entity.course.CatalogResources;
import com.pelbelor.fep.aphone.entity.course.CourseResourceEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;
import zhl.common.request.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CatalogResourcesSignRequest extends RequestFactory {

    public static Request getCatalogResourcesSign(final int catalogId, final int course_type) {
        Map<String, Object> p = new HashMap<>();
        p.put("course_catalog_id", catalogId);
        p.put("op_path", "course.inner.getcatalogresourcessign");
        TypeToken<CatalogResources> t = new TypeToken<CatalogResources>() {
        };
        Request request = new TypedRequestBuilder<CatalogResources>(t).buildRequest(p);
        request.addResponseListener(new Request.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                // tag each resource with the course type and fill in a missing catalog id; a
                // success without data is left as it came
                if (response.isSuccess() && response.getData() != null) {
                    // The cast is unchecked at compile time; it holds because the builder was
                    // given a CatalogResources token.
                    CatalogResources catalogResources = (CatalogResources) response.getData();
                    List<CourseResourceEntity> resources = catalogResources.catalog_resource_list;
                    // A wrapper whose list is null or empty passes through untouched.
                    if (resources !=null && resources.size() >0){
                        for (int i = 0; i<resources.size(); i++){
                            resources.get(i).course_type = course_type;
                            // For example, when catalog 5 is requested, an entry with catalog_id 0
                            // becomes 5, while one already carrying 9 stays 9. course_type is
                            // overwritten on every entry regardless.
                            if (resources.get(i).catalog_id == 0) {
                                resources.get(i).catalog_id = catalogId;
                            }
                        }
                    }
                }
            }
        });
        return request;
    }

    @Override
    public Request createRequest(Object... qs) {
        return getCatalogResourcesSign((int) qs[0], (int)qs[1]);
    }
}
