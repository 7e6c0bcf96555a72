/*
 * Declares the storage operations over a user's directories and files, each scoped by a user name
 * and addressed by a parent path plus a name. StorageManager is the implementation shown.
 */
package ru.evsaria.suppaperboy.service;

import org.springframework.core.io.Resource;
import org.springframework.web.multipart.MultipartFile;

import ru.evsaria.suppaperboy.exception.ConvertationException;
import ru.evsaria.suppaperboy.exception.StorageBadRequestException;
import ru.evsaria.suppaperboy.model.api.AllFilesResponseApi;
import ru.evsaria.suppaperboy.model.api.DirectoryResponseApi;
import ru.evsaria.suppaperboy.model.api.FileApi;
import ru.evsaria.suppaperboy.model.api.FileUploadResponseApi;
import ru.evsaria.suppaperboy.model.api.SearchFilesResponseApi;

public interface StorageService {

    DirectoryResponseApi createDirectory(String name, String path, String userName);

    void deleteDirectory(String name, String path, String userName);

    /**
     * Only upload declares checked exceptions; in StorageManager a read failure while preparing
     * the file becomes StorageBadRequestException.
     */
    FileUploadResponseApi uploadFile(String path, String userName, MultipartFile file)
            throws StorageBadRequestException, ConvertationException;

    Resource serveFile(String name, String path, String userName);

    void deleteFile(String name, String path, String userName);

    /**
     * Takes the user name first, unlike the name, path, userName order of the other methods.
     */
    AllFilesResponseApi getAll(String userName, String path);

    SearchFilesResponseApi getAllWithSearch(String userName, String search);

    FileApi getFileInfo(String name, String path, String userName);

}
