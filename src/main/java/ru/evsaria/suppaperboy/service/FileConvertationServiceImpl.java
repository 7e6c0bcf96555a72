/*
 * Sends a file to an external conversion endpoint as a multipart upload and returns the response
 * body as bytes. The RestClient is the bean qualified as convertationRestClient, so the relative
 * URI is resolved by that bean's settings. HTTP error statuses and RestClient failures both
 * surface as ConvertationException.
 */
package ru.evsaria.suppaperboy.service;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClient;
import org.springframework.web.client.RestClientException;

import ru.evsaria.suppaperboy.exception.ConvertationException;

@Service
public class FileConvertationServiceImpl implements FileConvertationService {
    private final RestClient restClient;

    public FileConvertationServiceImpl(@Qualifier("convertationRestClient") RestClient restClient) {
        this.restClient = restClient;
    }

    @Override
    public byte[] convertFile(byte[] bytes, String mimeType) throws ConvertationException {
        // Создаем multipart запрос
        MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();

        // Добавляем файл
        HttpHeaders fileHeaders = new HttpHeaders();
        // MediaType.valueOf throws on an unparseable mimeType before the try block, so that error
        // is not wrapped in ConvertationException.
        fileHeaders.setContentType(MediaType.valueOf(mimeType));
        HttpEntity<byte[]> fileEntity = new HttpEntity<>(bytes, fileHeaders);
        // A MultiValueMap body is written as multipart/form-data, with this entity as the part
        // named file carrying its own Content-Type.
        body.add("file", fileEntity);

        // Отправляем запрос
        try {
            return restClient.post()
                    .uri("/api/convert")
                    .body(body)
                    .retrieve()
                    .onStatus(HttpStatusCode::isError, (request, response) -> {
                        throw new ConvertationException(String.format("Convertation error %d", response.getStatusCode().value()));
                    })
                    .body(byte[].class);
        } catch (RestClientException e) {
            // Failures reported by RestClient as RestClientException are rewrapped with their
            // message.
            throw new ConvertationException(String.format("Convertation error %s", e.getMessage()));
        }
    }
}
