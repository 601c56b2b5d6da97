/*
 * Builds the request for the progress of the student's info update, parsed as one
 * StudentInfoProcessEntity passed as a class literal. Only op_path is sent, and createRequest
 * ignores its arguments.
 */
package com.pelbelor.fep.aphone.request.userinfo;

import com.pelbelor.fep.aphone.entity.me.StudentInfoProcessEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;

import java.util.HashMap;
import java.util.Map;

import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

public class StudentInfoProcessRequest extends RequestFactory {

    public static Request getStudentInfoProcess() {
        Map<String, Object> params = new HashMap<>();
        params.put("op_path", "information.userinfo.getstudentupdateinfoprocess");
        TypedRequestBuilder<StudentInfoProcessEntity> builder = new TypedRequestBuilder<>(
                StudentInfoProcessEntity.class);
        return builder.buildRequest(params);
    }

    @Override
    public Request createRequest(Object... args) {
        // Any arguments passed are ignored.
        return getStudentInfoProcess();
    }
}
