/*
 * A stateless singleton that satisfies ResultCallback<Status>, so one instance can be passed to
 * any such call.
 */
package com.obrelia.mplframework.fuelfinder.view.fragments

import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status

object StatusResultCallback : ResultCallback<Status> {

    override fun onResult(status: Status) {
        // The result is ignored.
    }

}
