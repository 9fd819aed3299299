/*
 * Digitally signs a signature form field in one suspend pass: it resolves the certificate chain,
 * builds native signature metadata and, for LTV, fetches revocation responses on the IO
 * dispatcher. A native creator then prepares the field in the output data provider and returns the
 * bytes to sign. Those bytes are signed either by the caller's routine or with the private key
 * through java.security.Signature. A native PKCS#7 creator packs the signature, certificates and
 * timestamp, and finishSignature writes the result back. Each native result is checked for an
 * error, and thrown exceptions are passed to onFailure.
 */
package com.pspdfkit.internal.signatures

import android.content.Context
import com.pspdfkit.internal.document.DataProviderShim
import com.pspdfkit.internal.jni.NativeDigitalSignatureCreator
import com.pspdfkit.internal.jni.NativePKCS7Creator
import com.pspdfkit.internal.utilities.toArrayList
import com.pspdfkit.signatures.DigitalSignatureMetadata
import com.pspdfkit.signatures.DigitalSignatureType
import com.pspdfkit.signatures.SignerOptions
import com.pspdfkit.signatures.TrustedKeyStore
import com.pspdfkit.signatures.getX509Certificates
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.Signature
import java.security.SignatureException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Reports its outcome only through onSuccess and onFailure; it neither returns a value nor lets an
 * Exception escape.
 */
@Suppress("FunctionName", "LongMethod")
private suspend fun CoroutineScope.signDocumentInternal(
    signerOptions: SignerOptions,
    context: Context,
    onFailure: (Throwable) -> Unit,
    customSigning: (suspend (data: ByteArray, digestAlgorithm: String?) -> ByteArray?)?,
    onSuccess: () -> Unit
) {
    try {
        SigningManagerInternal.checkDigitalSignatureLicense()
        // Explicit certificates win; if the list is empty they come from privateKeyEntry, and if
        // that is null too the thrown error goes to onFailure.
        val certificates = signerOptions.certificates.ifEmpty {
            signerOptions.privateKeyEntry?.getX509Certificates()
                ?: throw RuntimeException("please provide either X509Certificate list or private key to proceed")
        }
        val nativeCertificates = certificatesToNativeCertificates(certificates.toArrayList(), true)
        val caCertificates = nativeCertificates.filter { it.isCACertificate }
        val metadata = metadataToNativeMetadata(context, signerOptions.metadata ?: DigitalSignatureMetadata())
        metadata.type = typeToNativeType(signerOptions.type)
        // LTV data is added only when all three hold: enableLtv is set, at least one certificate
        // is a CA certificate, and the type is CADES.
        if (signerOptions.enableLtv && caCertificates.isNotEmpty() && signerOptions.type == DigitalSignatureType.CADES) {
            metadata.trustedKeyStore = TrustedKeyStore.toNativeKeystore()
            metadata.trustedKeyStore.addCertificates(caCertificates.toArrayList())
            // await suspends this function until the fetch finishes, so the responses are in the
            // metadata before the native creator is built from it.
            metadata.httpRevocationResponses = CoroutineScope(Dispatchers.IO).async {
                fetchRevocationResponses(signerOptions, nativeCertificates, metadata)
            }.await()
        }
        val creatorResult = NativeDigitalSignatureCreator.create(nativeCertificates.toArrayList(), metadata)
        if (creatorResult.hasError)
            throw RuntimeException(creatorResult.error?.errorMessage)
        val nativeDigitalSignatureCreator = creatorResult.value ?: return
        val nativeDataProvider = DataProviderShim(signerOptions.outputDataProvider)
        val signatureFormField = signerOptions.signatureFormField.internal.nativeFormField
        // The same field and data provider are passed to prepareSignature, getDataToSign and
        // finishSignature.
        val prepareResult = nativeDigitalSignatureCreator.prepareSignature(signatureFormField, nativeDataProvider)
        if (prepareResult.hasError)
            throw RuntimeException(prepareResult.error?.errorMessage)
        val dataToSignResult = nativeDigitalSignatureCreator.getDataToSign(signatureFormField.name, nativeDataProvider)
        if (dataToSignResult.hasError)
            throw RuntimeException(dataToSignResult.error?.errorMessage)
        val unsignedData = dataToSignResult.value ?: throw RuntimeException("Data to sign is null")
        // This one name feeds the custom signer and the JCA algorithm name, and its enum is later
        // passed to the PKCS#7 creator.
        val hashAlgorithm = unsignedData.signerOptions.hashAlgorithm.name

        val customSignedData = if (customSigning == null) {
            null
        } else {
            CoroutineScope(Dispatchers.IO).async {
                getFinalSignedData(customSigning, unsignedData, hashAlgorithm)
            }.await()
        }
        // Without custom signing, or when it yields no data, sign with the private key.
        val signedData = customSignedData ?: try {
            val privateKey = signerOptions.privateKey ?: signerOptions.privateKeyEntry?.privateKey ?: throw RuntimeException("Private key in needed for signing")
            // For example, hash algorithm "SHA256" with an RSA key gives "SHA256withRSA".
            val dataSignature = Signature.getInstance("${hashAlgorithm}with${privateKey.algorithm}")
            dataSignature.initSign(privateKey)
            dataSignature.update(unsignedData.data)
            dataSignature.sign()
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("No appropriate signature algorithm available.", e)
        } catch (e: SignatureException) {
            throw RuntimeException("Error while signing data.", e)
        } catch (e: InvalidKeyException) {
            throw RuntimeException("Error accessing private key.", e)
        }

        // The timestamp is requested only after signing, because it is computed from the signed
        // bytes.
        val timestampRequest = CoroutineScope(Dispatchers.IO).async {
            getTimestamp(signerOptions, signedData, context)
        }.await()
        // Takes both the signature bytes and the original unsigned data, together with the full
        // certificate chain.
        val pkcs7SignatureResult = NativePKCS7Creator.createSignature(metadata.type, signedData, unsignedData.data, nativeCertificates.toArrayList(), timestampRequest, unsignedData.signerOptions.hashAlgorithm)
        if (pkcs7SignatureResult.hasError)
            throw RuntimeException(pkcs7SignatureResult.error?.errorMessage)
        val finishResult = nativeDigitalSignatureCreator.finishSignature(signatureFormField.name, pkcs7SignatureResult.value ?: return, nativeDataProvider)
        if (finishResult.hasError)
            throw RuntimeException(finishResult.error?.errorMessage)
        onSuccess()
    } catch (e: Exception) {
        onFailure(e)
    }
}
