/*
 * Stand-in for the app's native key store, libvietplaytv. Each getter of
 * com.telrarel.vietplaytv.util.Keys returns a setting, the Java system property named
 * vietplaytv.<name> (empty when unset); the URL and API-key settings hold text encrypted as
 * CryptoUtils.encryptAes gives it. checkBuildProp answers whether the named property is set.
 */
#include <jni.h>

static jstring property(JNIEnv *env, const char *name) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
                                              "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name),
                                                    (*env)->NewStringUTF(env, ""));
}

#define GETTER(method, name) \
    JNIEXPORT jstring JNICALL Java_com_telrarel_vietplaytv_util_Keys_##method(JNIEnv *env, jobject self) { \
        return property(env, "vietplaytv." name); \
    }

GETTER(getSecretKey, "secretKey")
GETTER(getInitVector, "initVector")
GETTER(getEncryptedM3uUrl, "m3uUrl")
GETTER(getEncryptedVersionUrl, "versionUrl")
GETTER(getEncryptedPropertyName, "propertyName")
GETTER(getEncryptedServerUrl, "serverUrl")
GETTER(getEncryptedApiKey, "apiKey")

JNIEXPORT jboolean JNICALL Java_com_telrarel_vietplaytv_util_Keys_checkBuildProp(JNIEnv *env, jobject self,
                                                                                  jstring name) {
    if (name == NULL || (*env)->GetStringLength(env, name) == 0) return JNI_FALSE;
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    return (*env)->CallStaticObjectMethod(env, system, get, name) != NULL ? JNI_TRUE : JNI_FALSE;
}
