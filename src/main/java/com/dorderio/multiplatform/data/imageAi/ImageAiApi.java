package com.dorderio.multiplatform.data.imageAi;

import annotations.NotNull;
import annotations.Nullable2;

import network.ApiResponse;

import kotlin.coroutines.Continuation;

import model.ImageGenerationRequest;
import model.LogoGenerationRequest;

import http.Body;
import http.Path;
import http.Post;

public interface ImageAiApi {
    /**
     * The base URL is a path parameter, so every call picks its own host; the company id goes into
     * the path.
     */
    @Post("{base}/brand/companies/{companyId}/ai")
    @Nullable2
    Object generateImage(@Path("base") @NotNull String baseUrl, @Path("companyId") long companyId, @Body @NotNull ImageGenerationRequest imageGenerationRequest, @NotNull Continuation<? super ApiResponse<String>> continuation);

    /**
     * Same route as generateImage with a logo suffix; it resumes with the response body as a
     * String.
     */
    @Post("{base}/brand/companies/{companyId}/ai/logo")
    @Nullable2
    Object generateLogo(@Path("base") @NotNull String baseUrl, @Path("companyId") long companyId, @Body @NotNull LogoGenerationRequest logoGenerationRequest, @NotNull Continuation<? super ApiResponse<String>> continuation);
}
