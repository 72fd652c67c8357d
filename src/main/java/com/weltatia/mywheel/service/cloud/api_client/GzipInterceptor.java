package com.weltatia.mywheel.service.cloud.api_client;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.s;
import okhttp3.t;
import okhttp3.x;
import okhttp3.y;

import okio.c_2;
import okio.d;
import okio.j;
import okio.m;

final class GzipInterceptor implements s {
    @Override
    public y intercept(s.a_2 chain) throws IOException {
        Request originalRequest = chain.a();
        if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
            return chain.a(originalRequest);
        }

        Request compressedRequest = originalRequest.newBuilder()
                .a("Content-Encoding", "gzip")
                .a(originalRequest.method(), forceContentLength(gzip(originalRequest.body())))
                .a();
        return chain.a(compressedRequest);
    }

    private x forceContentLength(final x requestBody) throws IOException {
        final c_2 buffer = new c_2();
        requestBody.writeTo(buffer);

        return new x() {
            @Override public t contentType() {
                return requestBody.contentType();
            }

            @Override public long contentLength() {
                return buffer.b();
            }

            @Override public void writeTo(d sink) throws IOException {
                sink.b(buffer.w());
            }
        };
    }

    private x gzip(final x body) {
        return new x() {
            @Override public t contentType() {
                return body.contentType();
            }

            @Override public long contentLength() {
                return -1; // We don't know the compressed length in advance!
            }

            @Override public void writeTo(d sink) throws IOException {
                d gzipSink = m.a(new j(sink));
                body.writeTo(gzipSink);
                gzipSink.close();
            }
        };
    }
}
