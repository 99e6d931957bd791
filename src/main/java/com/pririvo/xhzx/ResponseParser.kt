/*
 * Reads a response as a BaseResponse envelope of the requested type and unwraps its data, or
 * throws ParseException instead.
 */
package com.pririvo.xhzx

import com.pririvo.xhzx.bean.BaseResponse
import java.io.IOException
import java.lang.reflect.Type
import okhttp3.Response
import rxhttp.wrapper.exception.ParseException
import rxhttp.wrapper.parse.TypeParser
import rxhttp.wrapper.utils.convertTo

open class ResponseParser<T> : TypeParser<T> {
    protected constructor() : super()

    @Throws(IOException::class)
    override fun onParse(response: Response): T {
        val data: BaseResponse<T> = response.convertTo(BaseResponse::class, *types)
        var t = data.data
        // For String results, a null data falls back to the message.
        if (t == null && types[0] == String::class.java) {
            t = data.msg as T
        }
        // Success needs code 1 and non-null data; otherwise the code and message go into the
        // exception.
        return if (data.code == 1 && t != null) {
            t
        } else {
            throw ParseException(data.code.toString(), data.msg, response)
        }
    }

    constructor(type: Type) : super(type) {}
}
