// Stand-in for rxhttp's converter: parses a reply's body with Gson into rawType<types>.
package rxhttp.wrapper.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import kotlin.reflect.KClass
import okhttp3.Response

fun <R> Response.convertTo(rawType: KClass<*>, vararg types: Type): R =
    Gson().fromJson(body()!!.string(), TypeToken.getParameterized(rawType.java, *types).type)
