/*
 * Fetches the resources of one catalog and, on a successful reply, stamps each decoded
 * CourseResourceEntity with the caller's course type. Where the server left catalog_id at 0, it
 * also fills in the requested catalog id. Both parameters are final because the anonymous listener
 * captures them. createRequest maps its two varargs to catalog id and course type, in that order.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.entity.course.CourseResourceEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;
import zhl.common.request.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CatalogResourcesRequest extends RequestFactory {

    public static Request getCatalogResources(final int catalogId, final int course_type) {
        Map<String, Object> p = new HashMap<>();
        p.put("catalog_id", catalogId);
        p.put("op_path", "course.inner.getcatalogresources");
        TypeToken<List<CourseResourceEntity>> t = new TypeToken<List<CourseResourceEntity>>() {
        };
        Request request = new TypedRequestBuilder<List<CourseResourceEntity>>(t).buildRequest(p);
        // The listener edits the decoded entities in place rather than copying them, so anything
        // that later reads the same response data object sees the filled-in values.
        request.addResponseListener(new Request.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                // tag each resource with the course type and fill in a missing catalog id
                if (response.isSuccess()) {
                    List<CourseResourceEntity> courseResourceEntities = (List<CourseResourceEntity>) response.getData();
                    // A null or empty list is skipped, so a success with no data is not treated as
                    // an error here.
                    if (courseResourceEntities !=null&&courseResourceEntities.size() >0){
                        for (int i = 0; i<courseResourceEntities.size(); i++){
                            courseResourceEntities.get(i).course_type = course_type;
                            // A catalog_id of 0 is treated as not set. For example, on a request
                            // for catalog 37, a resource arriving with catalog_id 0 ends up with
                            // 37, while one arriving with 12 keeps 12.
                            if (courseResourceEntities.get(i).catalog_id == 0) {
                                courseResourceEntities.get(i).catalog_id = catalogId;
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
        return getCatalogResources((int) qs[0], (int)qs[1]);
    }
}
