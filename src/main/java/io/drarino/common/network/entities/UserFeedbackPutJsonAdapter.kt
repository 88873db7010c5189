/*
 * Reads and writes UserFeedbackPut as a JSON object with keys "overallRating", "feedback" and
 * "answer", passing each value to an adapter obtained from Moshi. Unlike id in UserFeedbackGet,
 * every field here accepts JSON null. fromJson tracks the keys it read in a three-bit mask and
 * calls the plain constructor only when all three were seen. Otherwise it calls a cached
 * reflective constructor that fills the missing fields with their declared defaults.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION_ERROR", "UNUSED_EXPRESSION", "unused")
class UserFeedbackPutJsonAdapter(moshi: Moshi) : JsonAdapter<UserFeedbackPut>() {
    private val options: JsonReader.Options = JsonReader.Options.of("overallRating",
            "feedback",
            "answer")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "overallRating")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "feedback")

    /**
     * Built with boxed Integer values because a Java map cannot hold primitive ints.
     */
    private val nullableMapOfStringIntAdapter: JsonAdapter<Map<String, Int>?> =
            moshi.adapter(Types.newParameterizedType(MutableMap::class.java, String::class.java,
            Int::class.javaObjectType), emptySet(), "answer")

    @Volatile
    private var constructorRef: Constructor<UserFeedbackPut>? = null

    override fun toString(): String = "GeneratedJsonAdapter(UserFeedbackPut)"

    public override fun fromJson(reader: JsonReader): UserFeedbackPut {
        var overallRating: Int? = null
        var feedback: String? = null
        var answer: Map<String, Int>? = null
        // Bits 0, 1 and 2 stand for overallRating, feedback and answer. A key present with JSON
        // null still clears its bit, so an explicit null and a missing key end up equal only
        // because every default is null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    overallRating = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0000001.inv()
                }
                1 -> {
                    feedback = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0000002.inv()
                }
                2 -> {
                    answer = nullableMapOfStringIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0000004.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -8 (0xfffffff8) means all three low bits were cleared; if only feedback arrived the mask
        // is -3 and the reflective path is taken.
        return if (mask0 == 0xfffffff8.toInt()) {
            UserFeedbackPut(
                overallRating,
                feedback,
                answer
            )
        } else {
            // The parameter types must match the declared fields, followed by the mask and a
            // marker. MutableMap here is the same Java Map class that the Kotlin Map property uses
            // on the JVM.
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                    UserFeedbackPut::class.java.getDeclaredConstructor(
                        Int::class.javaObjectType,
                        String::class.java,
                        MutableMap::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            localConstructor.newInstance(
                overallRating,
                feedback,
                answer,
                mask0,
                null)
        }
    }

    /**
     * Rejects a null object outright; only the fields inside it may be null.
     */
    public override fun toJson(writer: JsonWriter, value_: UserFeedbackPut?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("overallRating")
        nullableIntAdapter.toJson(writer, value_.overallRating)
        writer.name("feedback")
        nullableStringAdapter.toJson(writer, value_.feedback)
        writer.name("answer")
        nullableMapOfStringIntAdapter.toJson(writer, value_.answer)
        writer.endObject()
    }
}
