package com.solbetia.xcfd.network

import com.solbetia.xcfd.model.HeaderModel

/** `ResponseCallback { data, header -> ... }`, as the Kotlin screens write it. */
inline fun <T> ResponseCallback(crossinline onResp: (T?, HeaderModel?) -> Unit): ResponseCallback<T> =
        object : ResponseCallback<T>() {
            // Both values pass through as they are; either may be null.
            override fun onResp(data: T?, header: HeaderModel?) = onResp(data, header)
        }
