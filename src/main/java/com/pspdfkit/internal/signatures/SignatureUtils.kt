/*
 * Converts signing settings, certificates and timestamps between the public signature classes and
 * their native counterparts, and measures the extent of drawn signature strokes. Metadata
 * conversion builds a native appearance from the public one, or from a default-built appearance
 * when none is set, and then copies over only the optional fields that are present. Certificate
 * conversion hands each certificate's encoded bytes to the native parser, which may return zero or
 * more native certificates; the callers throw when nothing at all comes back. Native certificates
 * and timestamps are mapped back into public data objects, and a null input yields null.
 */
package com.pspdfkit.internal.signatures

import android.content.Context
import android.graphics.PointF
import android.graphics.RectF

import com.pspdfkit.internal.core.convertBiometricSignatureDataToNative
import com.pspdfkit.internal.core.hashAlgorithmToNativeHashAlgorithm
import com.pspdfkit.internal.core.signatureImageToNativeAnnotationAppearanceStream
import com.pspdfkit.internal.jni.NativeDigitalSignatureMetadata
import com.pspdfkit.internal.jni.NativeDigitalSignatureType
import com.pspdfkit.internal.jni.NativePublicKey
import com.pspdfkit.internal.jni.NativeSignatureAppearance
import com.pspdfkit.internal.jni.NativeSignatureAppearanceMode
import com.pspdfkit.internal.jni.NativeTimestampInformation
import com.pspdfkit.internal.jni.NativeX509Certificate
import com.pspdfkit.internal.jni.NativeX509ParseOptions
import com.pspdfkit.signatures.DigitalSignatureMetadata
import com.pspdfkit.signatures.DigitalSignatureType
import com.pspdfkit.signatures.PublicKey
import com.pspdfkit.signatures.SignatureAppearance
import com.pspdfkit.signatures.SignatureAppearance.SignatureAppearanceMode
import com.pspdfkit.signatures.X509CertificateData
import com.pspdfkit.signatures.timestamp.TimestampInformation

import java.io.IOException
import java.nio.charset.StandardCharsets
import java.security.cert.CertificateEncodingException
import java.security.cert.X509Certificate
import java.util.EnumSet

/**
 * @suppress
 */
fun typeToNativeType(digitalSignatureType: DigitalSignatureType): NativeDigitalSignatureType {
    // The when is used as an expression over an enum, so it must cover every constant; adding a
    // signature type without a branch here will not compile.
    return when (digitalSignatureType) {
        DigitalSignatureType.CADES -> NativeDigitalSignatureType.CADES
        DigitalSignatureType.BASIC -> NativeDigitalSignatureType.BASIC
    }
}

fun appearanceModeToNativeAppearanceMode(
    signatureAppearanceMode: SignatureAppearanceMode
): NativeSignatureAppearanceMode {
    return when (signatureAppearanceMode) {
        SignatureAppearanceMode.SIGNATURE_ONLY -> NativeSignatureAppearanceMode.SIGNATURE_ONLY
        SignatureAppearanceMode.SIGNATURE_AND_DESCRIPTION -> NativeSignatureAppearanceMode.SIGNATURE_AND_DESCRIPTION
        SignatureAppearanceMode.DESCRIPTION_ONLY -> NativeSignatureAppearanceMode.DESCRIPTION_ONLY
    }
}

@Throws(IOException::class)
fun metadataToNativeMetadata(
    context: Context,
    digitalSignatureMetadata: DigitalSignatureMetadata
): NativeDigitalSignatureMetadata {
    val nativeMetadata = NativeDigitalSignatureMetadata.create()
    // Falling back to a default-built appearance means the native metadata always receives an
    // appearance, even when the caller set none.
    val signatureAppearance = digitalSignatureMetadata.signatureAppearance ?: SignatureAppearance.Builder().build()
    val nativeAppearance = NativeSignatureAppearance.create(
        appearanceModeToNativeAppearanceMode(signatureAppearance.signatureAppearanceMode)
    )
    nativeAppearance.setReuseExistingSignatureAppearanceStream(
        signatureAppearance.reuseExistingSignatureAppearanceStream()
    )
    nativeAppearance.setShowSignatureReason(signatureAppearance.showSignatureReason())
    nativeAppearance.setShowSignDate(signatureAppearance.showSignDate())
    nativeAppearance.setShowSignerName(signatureAppearance.showSignerName())
    nativeAppearance.setShowWatermark(signatureAppearance.showWatermark())
    // The graphic and the watermark are each converted to a native appearance stream with the
    // context, and only when they are present; otherwise the native appearance gets no setter call
    // for them.
    signatureAppearance.signatureGraphic?.let {
        nativeAppearance.setSignatureGraphic(
            signatureImageToNativeAnnotationAppearanceStream(
                context,
                it
            )
        )
    }
    signatureAppearance.signatureWatermark?.let {
        nativeAppearance.setSignatureWatermark(
            signatureImageToNativeAnnotationAppearanceStream(
                context,
                it
            )
        )
    }
    nativeMetadata.setAppearance(nativeAppearance)
    // Each optional field below is copied only when it is non-null; the estimated size is narrowed
    // to Int for the native setter.
    digitalSignatureMetadata.estimatedSize?.let {
        nativeMetadata.setEstimatedSize(it.toInt())
    }
    digitalSignatureMetadata.hashAlgorithm?.let {
        nativeMetadata.setHashAlgorithm(hashAlgorithmToNativeHashAlgorithm(it))
    }
    digitalSignatureMetadata.reason?.let {
        nativeMetadata.setReason(it)
    }
    digitalSignatureMetadata.location?.let {
        nativeMetadata.setLocation(it)
    }
    digitalSignatureMetadata.biometricData?.let {
        nativeMetadata.setBiometricProperties(
            convertBiometricSignatureDataToNative(
                it
            )
        )
    }
    return nativeMetadata
}

fun nativeX509CertificateToX509CertificateData(nativeX509Certificate: NativeX509Certificate): X509CertificateData {
    // The native serial number comes as bytes and is decoded as UTF-8 text; the public key passes
    // through the nullable helper below.
    return X509CertificateData(
        nativePublicKeyPublicKey(nativeX509Certificate.publicKey),
        nativeX509Certificate.issuerCN,
        nativeX509Certificate.issuerDN,
        nativeX509Certificate.subjectCN,
        nativeX509Certificate.subjectDN,
        String(nativeX509Certificate.serialNumber, StandardCharsets.UTF_8),
        nativeX509Certificate.isSelfSigned,
        nativeX509Certificate.isCACertificate,
        nativeX509Certificate.validFrom,
        nativeX509Certificate.validUntil
    )
}

fun nativePublicKeyPublicKey(publicKey: NativePublicKey?): PublicKey? {
    return publicKey?.let { PublicKey(it.publicKeyScheme(), it.keyLength()) }
}

fun nativeTimestampInfoToTimestampInfo(timestampInformation: NativeTimestampInformation?): TimestampInformation? {
    // The signing certificate is mapped with the same converter used for ordinary native
    // certificates.
    return timestampInformation?.let {
        TimestampInformation(
            nativeX509CertificateToX509CertificateData(it.signingCertificate),
            it.trustedDate
        )
    }
}

/**
 * @suppress
 */
@Throws(CertificateEncodingException::class)
fun certificateToNativeCertificate(
    certificate: X509Certificate,
    shouldParseCACerts: Boolean
): NativeX509Certificate {
    // The native parser can return several certificates for one input; only the first is kept, and
    // an empty result becomes an exception.
    val result = certificateToNativeList(certificate, shouldParseCACerts)
    if (result.isEmpty()) {
        throw CertificateEncodingException("Couldn't convert certificate!")
    } else {
        return result[0]
    }
}

private fun certificateToNativeList(certificate: X509Certificate, shouldParseCACerts: Boolean): List<NativeX509Certificate> {
    // The certificate's DER encoding is passed to the parser, and CA certificates are accepted
    // only when the flag asks for them.
    return NativeX509Certificate.createFromData(
        certificate.encoded,
        if (shouldParseCACerts) {
            EnumSet.of(NativeX509ParseOptions.ALLOWCACERTIFICATES)
        } else {
            EnumSet.noneOf(
                NativeX509ParseOptions::class.java
            )
        }
    )
}

/**
 * @suppress
 */
@Throws(CertificateEncodingException::class)
fun certificatesToNativeCertificates(
    certificates: List<X509Certificate>,
    shouldParseCACerts: Boolean
): List<NativeX509Certificate> {

    val result = mutableListOf<NativeX509Certificate>()

    // Results are flattened in input order; a certificate that parses to nothing is skipped
    // silently, and only an all-empty result throws, which includes an empty input list.
    for (nativeCertificate in certificates) {
        result.addAll(certificateToNativeList(nativeCertificate, shouldParseCACerts))
    }

    if (result.isEmpty()) {
        throw CertificateEncodingException("Couldn't convert certificates!")
    } else {
        return result
    }
}

/**
 * Returns a bounding box from a list of lines.
 */
fun getBoundingBoxFromLines(lines: List<List<PointF>>): RectF {
    // The box is anchored at the origin, and xMax and yMax start at zero, so negative coordinates
    // never extend it.
    var rect: RectF

    if (lines.isNotEmpty()) {
        var xMax = 0f
        var yMax = 0f

        // Find the size by going over the lines for each handwritten signature.
        for (subLines in lines) {
            for (point in subLines) {
                if (point.x > xMax) {
                    xMax = point.x
                }

                if (point.y > yMax) {
                    yMax = point.y
                }
            }
        }
        // Top is the largest y and bottom is zero. For example, points (3,5) and (10,2) give left
        // 0, top 5, right 10, bottom 0.
        rect = RectF(0f, yMax, xMax, 0f)
    } else {
        // With no lines the box is all zeros, so both checks below apply and it becomes left 0,
        // top 1, right 1, bottom 0.
        rect = RectF()
    }

    // Avoid a zero-sized box.
    if (rect.width() == 0f) {
        rect.right = 1f
    }
    // Height is zero when no point has a positive y; top is then set to 1, which keeps the same
    // top-above-bottom orientation as the box built above.
    if (rect.height() == 0f) {
        rect.top = 1f
    }

    return rect
}
