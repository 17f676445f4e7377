/** Stand-in for the Firebase callable function reference: call runs the named function in-process. */
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    /** A completed Task: the function's result map, or the failure (unknown name, refused transfer...). */
    @SuppressWarnings("unchecked")
    public Task<HttpsCallableResult> call(Object data) {
        try {
            return Tasks.forResult(new HttpsCallableResult(CloudFunctions.run(name, (Map<String, Object>) data)));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
