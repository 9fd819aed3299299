package com.dorderio.multiplatform.data.imageAi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import de.jensklingenberg.ktorfit.Response;

import kotlin.coroutines.Continuation;


import de.jensklingenberg.ktorfit.http.Body;
import de.jensklingenberg.ktorfit.http.Path;
import de.jensklingenberg.ktorfit.http.POST;

public interface ImageAiApi {
    /**
     * The base URL is a path parameter, so every call picks its own host; the company id goes into
     * the path.
     */
    @POST("{base}/brand/companies/{companyId}/ai")
    @Nullable
    Object generateImage(@Path("base") @NotNull String baseUrl, @Path("companyId") long companyId, @Body @NotNull ImageGenerationRequest imageGenerationRequest, @NotNull Continuation<? super Response<String>> continuation);

    /**
     * Same route as generateImage with a logo suffix; it resumes with the response body as a
     * String.
     */
    @POST("{base}/brand/companies/{companyId}/ai/logo")
    @Nullable
    Object generateLogo(@Path("base") @NotNull String baseUrl, @Path("companyId") long companyId, @Body @NotNull LogoGenerationRequest logoGenerationRequest, @NotNull Continuation<? super Response<String>> continuation);
}
