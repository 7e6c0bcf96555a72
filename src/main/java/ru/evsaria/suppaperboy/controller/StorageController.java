/*
 * Serves the storage REST API: each handler takes the caller's name from the Principal and passes
 * it to StorageService together with a file or directory name and a folder path, then wraps the
 * result in a ResponseEntity. Where path is a request parameter it defaults to "/", so omitting it
 * targets the user's root; uploads read it from the form body instead. Deletions use POST to
 * .../delete/{name} and answer 202 with no body, and file contents always go out as inline PDF.
 */
package ru.evsaria.suppaperboy.controller;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Pattern;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.Principal;

import lombok.RequiredArgsConstructor;

import org.springframework.core.io.Resource;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import ru.evsaria.suppaperboy.model.api.AllFilesResponseApi;
import ru.evsaria.suppaperboy.model.api.DirectoryResponseApi;
import ru.evsaria.suppaperboy.model.api.ErrorApi;
import ru.evsaria.suppaperboy.model.api.FileApi;
import ru.evsaria.suppaperboy.model.api.FileUploadRequestBodyApi;
import ru.evsaria.suppaperboy.model.api.FileUploadResponseApi;
import ru.evsaria.suppaperboy.model.api.SearchFilesResponseApi;
import ru.evsaria.suppaperboy.service.StorageService;
import ru.evsaria.suppaperboy.util.ApiPrefixController;

@RestController
@RequiredArgsConstructor
@ApiPrefixController
public class StorageController {


    private final StorageService storageService;

    /**
     * Creates a directory called name inside path for the current user and returns the service's
     * result with 200. The pattern on name admits one or more letters of any script, digits,
     * spaces and the characters _ - . , ! ( ) [ ], so "Отчёты (2)" matches while "a/b" does not,
     * because the slash is outside that set.
     */
    @PostMapping(path = "/directories")
    @ApiOperation(value = "Создание директории", nickname = "createDirectory", tags={"directory"})
    @ApiResponses({
            @ApiResponse(code = 200, message = "Успешный запрос", response = DirectoryResponseApi.class),
            @ApiResponse(code = 400, message = "Ошибочный запрос", response = ErrorApi.class),
            @ApiResponse(code = 500, message = "Внутренняя ошибка сервера", response = ErrorApi.class)
    })
    public ResponseEntity<DirectoryResponseApi> createDirectory(@RequestParam() @Pattern(regexp = "^[\\p{L}0-9 _\\-.,!()\\[\\]]+$") @Valid String name,
            @RequestParam(required = false, defaultValue = "/") String path,
            Principal principal) {
        return new ResponseEntity<>(storageService.createDirectory(name, path, principal.getName()), HttpStatus.OK);
    }

    /**
     * Deletes the named directory under path for the current user; path has no explicit
     * required=false, but giving it a default value already makes it optional in Spring.
     */
    @ApiOperation(value = "Удаление директории", nickname = "deleteDirectory", tags={"directory"})
    @ApiResponses({
            @ApiResponse(code = 202, message = "Запрос на удаление принят"),
            @ApiResponse(code = 400, message = "Ошибочный запрос", response = ErrorApi.class),
            @ApiResponse(code = 500, message = "Внутренняя ошибка сервера", response = ErrorApi.class)
    })
    @PostMapping(path = "/directories/delete/{directoryName}")
    public ResponseEntity<String> deleteDirectory (
            @ApiParam(value ="Название директории",required=true)
            @PathVariable @NotNull @Valid String directoryName,
            @RequestParam(defaultValue = "/") String path,
            Principal principal) {
        // The 202 is built only after this call returns; if the service throws, the exception
        // propagates instead of this response.
        storageService.deleteDirectory(directoryName, path, principal.getName());
        return ResponseEntity.accepted().build();
    }

    @PostMapping(path = "/files")
    @ApiOperation(value = "Сохранение файла", nickname = "uploadFile", tags={"file"})
    @ApiResponses({
            @ApiResponse(code = 200, message = "Запрос на сохранение принят", response = FileUploadResponseApi.class),
            @ApiResponse(code = 400, message = "Ошибочный запрос", response = ErrorApi.class),
            @ApiResponse(code = 500, message = "Внутренняя ошибка сервера", response = ErrorApi.class)
    })
    public ResponseEntity<FileUploadResponseApi> uploadFile(
            @ModelAttribute @Valid FileUploadRequestBodyApi requestBodyApi, Principal principal) {

        MultipartFile file = requestBodyApi.getFile();
        String path = requestBodyApi.getPath();

        // The service takes path, owner, file in that order, unlike the name-first order of the
        // other calls here.
        return new ResponseEntity<>(storageService.uploadFile(path, principal.getName(), file), HttpStatus.OK);
    }

    /**
     * Returns a stored file as a Resource; the response always declares application/pdf whatever
     * the file's own type, and the inline disposition asks browsers to display it rather than
     * download it.
     */
    @GetMapping(path = "/files/{fileName}")
    @ApiOperation(value = "Получение файла по названию", nickname = "getFile", tags={"file"})
    @ApiResponses({
            @ApiResponse(code = 200, message = "Успешный запрос", response = Resource.class),
            @ApiResponse(code = 404, message = "Контент не найден", response = ErrorApi.class),
            @ApiResponse(code = 500, message = "Внутренняя ошибка сервера", response = ErrorApi.class)
    })
    public ResponseEntity<Resource> serveFile (
            @ApiParam(value = "Название файла", required=true) @PathVariable
            @NotNull @Valid String fileName,
            @RequestParam(defaultValue = "/") String path,
            Principal principal) throws UnsupportedEncodingException {

        // URLEncoder applies form encoding, which turns spaces into '+', so these are rewritten to
        // %20 for the header; a literal '+' was already encoded as %2B and is left alone, so "my
        // report+v2.pdf" becomes "my%20report%2Bv2.pdf". The charset-name overload is what makes
        // this method declare UnsupportedEncodingException.
        String encodedFileName = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");

        // The service receives the raw fileName for its lookup, not the encoded form used only in
        // the header.
        return ResponseEntity.ok()
                .contentType(MediaType.APPLICATION_PDF)
                .header("Content-Disposition", "inline; filename=\"" + encodedFileName + "\"")
                .body(storageService.serveFile(fileName, path, principal.getName()));
    }

    /**
     * Deletes one file from path for the current user and answers 202 with an empty body,
     * mirroring deleteDirectory.
     */
    @PostMapping(path = "/files/delete/{fileName}")
    @ApiOperation(value = "Удаление файла", nickname = "deleteFile", tags={"file"})
    @ApiResponses({
            @ApiResponse(code = 202, message = "Запрос на удаление принят", response = String.class),
            @ApiResponse(code = 400, message = "Ошибочный запрос", response = ErrorApi.class),
            @ApiResponse(code = 500, message = "Внутренняя ошибка сервера", response = ErrorApi.class)
    })
    public ResponseEntity<String> deleteFile(
            @ApiParam(value = "Название файла",required=true)
            @PathVariable @NotNull @Valid String fileName,
            @RequestParam(defaultValue = "/") String path,
            Principal principal) {
        storageService.deleteFile(fileName, path, principal.getName());
        return ResponseEntity.accepted().build();
    }

    @GetMapping("/files/{fileName}/info")
    @ApiOperation(value = "Получение информации о файле", nickname = "getFileInfo", tags={"file"})
    @ApiResponses({
            @ApiResponse(code = 200, message = "Успешный запрос", response = FileApi.class),
            @ApiResponse(code = 404, message = "Файл не найден", response = ErrorApi.class),
            @ApiResponse(code = 500, message = "Внутренняя ошибка сервера", response = ErrorApi.class)
    })
    public ResponseEntity<FileApi> getFileInfo(@PathVariable String fileName,
                                               @RequestParam(defaultValue = "/") String path,
                                               Principal principal) {
        return ResponseEntity.ok(storageService.getFileInfo(fileName, path, principal.getName()));
    }

    /**
     * Lists the contents of one folder for the current user; getAll takes the owner first and the
     * path second, the reverse of the other service calls.
     */
    @GetMapping(path = "/all")
    @ApiOperation(value = "Получение всех файлов", nickname = "getAllFiles", tags={"file"})
    @ApiResponses({
            @ApiResponse(code = 200, message = "Успешный запрос", response = AllFilesResponseApi.class),
            @ApiResponse(code = 400, message = "Ошибочный запрос", response = ErrorApi.class),
            @ApiResponse(code = 500, message = "Внутренняя ошибка сервера", response = ErrorApi.class)
    })
    public ResponseEntity<AllFilesResponseApi> getAllFiles(@RequestParam(defaultValue = "/") String path,
                                                           Principal principal) {

        return new ResponseEntity<>(storageService.getAll(principal.getName(), path), HttpStatus.OK);
    }

    /**
     * Searches the user's folders and files by the required term; there is no path parameter, so
     * the scope of the search is decided entirely by the service.
     */
    @GetMapping(path = "/search")
    @ApiOperation(value = "Поиск по папкам и файлам", nickname = "getAllWithSearch", tags={"file"})
    @ApiResponses({
            @ApiResponse(code = 200, message = "Успешный запрос", response = AllFilesResponseApi.class),
            @ApiResponse(code = 400, message = "Ошибочный запрос", response = ErrorApi.class),
            @ApiResponse(code = 500, message = "Внутренняя ошибка сервера", response = ErrorApi.class)
    })
    public ResponseEntity<SearchFilesResponseApi> getAllWithSearch(@RequestParam(required = true) String term, Principal principal) {
        return new ResponseEntity<>(storageService.getAllWithSearch(principal.getName(), term), HttpStatus.OK);
    }
}
