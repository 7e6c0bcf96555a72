/*
 * Manages a per-user store of files and directories held in two repositories. Each entry is
 * located by a fullPath string, built by joining a parent path that ends in "/" with a name.
 * Directory operations check the parent, refresh its modifiedAt and then save or prefix-delete.
 * Uploads validate the file, convert it to PDF when needed, count its pages with PDFBox and
 * persist it through saveFile. Listing and search map entities to API objects, with sizes stored
 * as two-decimal strings that getFilesSize later parses and sums. The root "/" is never looked up
 * or timestamped.
 */
package ru.evsaria.suppaperboy.service;

import io.vavr.control.Try;

import java.io.IOException;
import java.time.Instant;
import java.util.List;
import java.util.Locale;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.bson.BsonBinarySubType;
import org.bson.types.Binary;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.multipart.MultipartFile;

import ru.evsaria.suppaperboy.config.FeaturesProperties;
import ru.evsaria.suppaperboy.exception.ConvertationException;
import ru.evsaria.suppaperboy.exception.StorageBadRequestException;
import ru.evsaria.suppaperboy.exception.StorageFileNotFoundException;
import ru.evsaria.suppaperboy.model.api.AllFilesResponseApi;
import ru.evsaria.suppaperboy.model.api.DirectoryApi;
import ru.evsaria.suppaperboy.model.api.DirectoryResponseApi;
import ru.evsaria.suppaperboy.model.api.FileApi;
import ru.evsaria.suppaperboy.model.api.FileUploadResponseApi;
import ru.evsaria.suppaperboy.model.api.SearchFilesResponseApi;
import ru.evsaria.suppaperboy.model.entity.DirectoryEntity;
import ru.evsaria.suppaperboy.model.entity.FileEntity;
import ru.evsaria.suppaperboy.model.info.FileToSaveInfo;
import ru.evsaria.suppaperboy.repository.DirectoryRepository;
import ru.evsaria.suppaperboy.repository.FileRepository;

@Slf4j
@Service
@RequiredArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class StorageManager implements StorageService {

    /**
     * Scale factor applied to raw byte counts in getActualMultipartFileSize; the product, rounded
     * to two decimals, is what each FileEntity stores as its size.
     */
    private static final Double CONVERTER = 9.5367432E-07d;
    /**
     * Filled with the requested full path (path + name) first and the user name second.
     */
    private static final String FILE_NOT_FOUND_EXCEPTION_MSG = "Файл %s для пользователя %s не найден";

    DirectoryRepository directoryRepository;
    FileRepository fileRepository;
    FileValidator fileValidator;
    FileConvertationService convertationService;
    FeaturesProperties featuresProperties;

    @Override
    public DirectoryResponseApi createDirectory(String name, String path, String userName) {
        // Only non-root parents are looked up and have their modifiedAt refreshed, and that
        // refresh happens before the new directory is saved.
        if (!path.equals("/")) {
            List<DirectoryEntity> directories = directoryRepository.findAllByUserNameAndFullPath(userName, path);
            if (CollectionUtils.isEmpty(directories)) {
                throw new StorageFileNotFoundException(String.format("Родительской директории %s для пользовательья %s не найдено", path, userName));
            }
            updateModifiedAtProperty(userName, path);
        }
        // One timestamp feeds both createdAt and modifiedAt, so a new directory starts with them
        // equal.
        String now = Instant.now().toString();
        Try.run(() -> {
                    DirectoryEntity entity = new DirectoryEntity()
                            .setName(name)
                            .setUserName(userName)
                            .setCreatedAt(now)
                            .setModifiedAt(now)
                            .setParentDirectory(path)
                            .setFullPath(path + name + "/");
                    directoryRepository.save(entity);
                })
                .onFailure(ex -> {
                    // The exception thrown inside the failure handler propagates out of the Try
                    // chain to the caller, so the response below is only built after a successful
                    // save.
                    log.warn("Не удалось создать директорию {}: {}", name, ex.getMessage());
                    throw new StorageBadRequestException(String.format("Ошибка создания директории %s для пользователя %s", name, userName));
                })
                .onSuccess(ignored -> log.info("Директория успешно создана {}, user = {}", name, userName));
        return DirectoryResponseApi.builder()
                .name(name)
                .build();
    }

    @Override
    public void deleteDirectory(String name, String path, String userName) {
        // The trailing "/" keeps the prefix match to this directory: "/a/b/" does not match a
        // sibling such as "/a/bc/". For example, path "/a/" and name "b" give "/a/b/".
        String fullPath = path.concat(name)
                .concat("/");
        // Only the question mark is escaped with a backslash before the prefix queries; every
        // other character is passed unchanged.
        fullPath = fullPath.replace("?", "\\?");

        // Prefix deletion removes the directory and every nested subdirectory in one call; if
        // nothing matched, the method throws before any files are touched.
        List<DirectoryEntity> deletedDirectories = directoryRepository.deleteAllByUserNameAndFullPathStartedWith(userName, fullPath);
        if (CollectionUtils.isEmpty(deletedDirectories)) {
            throw new StorageFileNotFoundException(String.format("Директория %s для пользовательья %s не найдена", fullPath, userName));
        }
        // Files are matched by the same prefix, so files inside nested subdirectories are removed
        // too; the result of this call is not checked.
        fileRepository.deleteByUserNameAndFullPathStartedWith(userName, fullPath);
        log.info(String.format("Directory %s for user %s deleted!", fullPath, userName));
        // Only the immediate parent's modifiedAt is refreshed; ancestors further up keep their old
        // timestamps.
        if (!path.equals("/")) {
            updateModifiedAtProperty(userName, path);
        }
    }

    @Override
    public FileUploadResponseApi uploadFile(String path, String userName, MultipartFile file) throws StorageBadRequestException, ConvertationException {
        // Validation and type detection run before any repository lookup; the detected MIME type
        // decides below whether conversion happens.
        fileValidator.isFileValid(file);
        String fileType = fileValidator.detectFileType(file);

        // Same parent check as createDirectory: root skips it, any other parent must exist and
        // gets its modifiedAt refreshed.
        if (!path.equals("/")) {
            List<DirectoryEntity> directories = directoryRepository.findAllByUserNameAndFullPath(userName, path);
            if (directories.isEmpty()) {
                throw new StorageFileNotFoundException(String.format("Родительской директории %s для пользователя %s не найдено", path, userName));
            }
            updateModifiedAtProperty(userName, path);
        }

        // A PDF is kept as it is; any other type is converted first. The page count is read from
        // that PDF and reused for the original. An IOException here becomes
        // StorageBadRequestException.
        try {
            // Конвертация файла
            byte[] pdfBytes = fileType.equals("application/pdf") ? file.getBytes()
                    : convertationService.convertFile(file.getBytes(), fileType);
            // The page count comes from the PDF form, so a non-PDF original saved below carries
            // the page count of its converted copy.
            Integer pages;
            try (PDDocument document = PDDocument.load(pdfBytes)) {
                pages = document.getNumberOfPages();
            }

            // A PDF upload is stored once, and its response is returned without the converted
            // flags being set.
            if (fileType.equals("application/pdf")) {
                return saveFile(FileToSaveInfo.builder()
                        .fileBytes(file.getBytes())
                        .fileSize(file.getSize())
                        .name(file.getOriginalFilename())
                        .userName(userName)
                        .path(path)
                        .fileType(fileType)
                        .pages(pages)
                        .build());
            }

            // Сохранение оригинального файла (опционально)
            if (featuresProperties.getConvertation().isSaveOriginal()) {
                // With saveOriginal on, the original is stored under its own name and type and its
                // response is discarded. The PDF below then gets name + ".pdf" in the same path,
                // e.g. "report.docx" becomes "report.docx.pdf".
                saveFile(FileToSaveInfo.builder()
                        .fileBytes(file.getBytes())
                        .fileSize(file.getSize())
                        .name(file.getOriginalFilename())
                        .userName(userName)
                        .path(path)
                        .fileType(fileType)
                        .pages(pages)
                        .build());
            }

            // Сохранение конвертированного файла
            FileUploadResponseApi response = saveFile(FileToSaveInfo.builder()
                    .fileBytes(pdfBytes)
                    .fileSize(pdfBytes.length)
                    .name(file.getOriginalFilename().concat(".pdf"))
                    .userName(userName)
                    .path(path)
                    .fileType("application/pdf")
                    .pages(pages)
                    .build());

            // These flags are set only on the converted path; originalFileSaved mirrors the same
            // feature setting checked above.
            response.setConverted(true);
            response.setOriginalFileName(file.getOriginalFilename());
            response.setOriginalFileSaved(featuresProperties.getConvertation().isSaveOriginal());

            return response;
        } catch (IOException e) {
            // Covers an IOException from reading the upload bytes or from PDFBox loading the PDF
            // bytes.
            throw new StorageBadRequestException("Не удалось прочитать файл", e);
        }
    }

    @Override
    public Resource serveFile(String name, String path, String userName) {
        // Files are keyed by path + name with no separator added, matching how saveFile builds
        // fullPath; if several entries share that path, only the first one's bytes are returned.
        List<FileEntity> files = fileRepository.findAllByUserNameAndFullPath(userName, path + name);
        if (CollectionUtils.isEmpty(files)) {
            throw new StorageFileNotFoundException(String.format(FILE_NOT_FOUND_EXCEPTION_MSG, path + name, userName));
        }
        return new ByteArrayResource(files.get(0).getFile().getData());
    }

    @Override
    public void deleteFile(String name, String path, String userName) {
        // Every entry with that exact full path is deleted; an empty result means nothing existed
        // and is reported as not found.
        List<FileEntity> files = fileRepository.deleteByUserNameAndFullPath(userName, path + name);
        if (CollectionUtils.isEmpty(files)) {
            throw new StorageFileNotFoundException(String.format(FILE_NOT_FOUND_EXCEPTION_MSG, path + name, userName));
        }
        log.info(String.format("File %s for user %s deleted!", path + name, userName));
        // As with directories, only a non-root immediate parent has its modifiedAt refreshed.
        if (!path.equals("/")) {
            updateModifiedAtProperty(userName, path);
        }
    }

    @Override
    public AllFilesResponseApi getAll(String userName, String path) {
        //all for calculate total size
        List<FileEntity> allFiles = fileRepository.findAllByUserName(userName);
        // Only files whose parentDirectory equals path exactly are listed, while allFiles from
        // every directory feeds the total size.
        List<FileEntity> filteredFiles = allFiles.stream()
                .filter(file -> file.getParentDirectory().equals(path))
                .toList();

        // Directories are likewise limited to direct children of path.
        List<DirectoryEntity> directories = directoryRepository.findAllByUserNameAndParentDirectory(userName, path);

        List<FileApi> allFilesResponse = toFiles(allFiles);
        List<FileApi> filesResponse = toFiles(filteredFiles);
        List<DirectoryApi> directoriesResponse = toDirectories(directories);

        // The total covers all of the user's files, not only the listed ones.
        String totalSizeMb = getFilesSize(allFilesResponse);

        return AllFilesResponseApi.builder()
                .userName(userName)
                .totalSize(totalSizeMb)
                .files(filesResponse)
                .directories(directoriesResponse)
                .build();
    }

    @Override
    public SearchFilesResponseApi getAllWithSearch(String userName, String search) {
        // Search is a case-insensitive substring match on names across all of the user's paths,
        // not limited to one directory.
        List<FileEntity> filesEntities = fileRepository.findAllByUserNameAndNameContainsIgnoreCase(userName, search);
        List<FileApi> files = toFiles(filesEntities);

        List<DirectoryEntity> directoryEntities = directoryRepository.findAllByUserNameAndNameContainsIgnoreCase(userName, search);
        List<DirectoryApi> directories = toDirectories(directoryEntities);

        return SearchFilesResponseApi.builder()
                .userName(userName)
                .files(files)
                .directories(directories)
                .build();
    }

    @Override
    public FileApi getFileInfo(String name, String path, String userName) {
        List<FileEntity> files = fileRepository.findAllByUserNameAndFullPath(userName, path + name);
        if (CollectionUtils.isEmpty(files)) {
            throw new StorageFileNotFoundException(String.format(FILE_NOT_FOUND_EXCEPTION_MSG, path + name, userName));
        }
        // If several entries share the full path, only the first is described.
        return toFile(files.get(0));
    }

    private List<FileApi> toFiles(List<FileEntity> files) {
        // Null or empty input yields an immutable empty list.
        if (CollectionUtils.isEmpty(files)) {
            return List.of();
        }
        return files.stream()
                .map(this::toFile)
                .toList();
    }

    private FileApi toFile(FileEntity file) {
        return FileApi.builder()
                .name(file.getName())
                .size(file.getSize())
                .createdAt(file.getCreatedAt())
                .parentDirectory(file.getParentDirectory())
                .fullPath(file.getFullPath())
                .pages(file.getPages())
                .build();
    }

    private List<DirectoryApi> toDirectories(List<DirectoryEntity> directories) {
        if (CollectionUtils.isEmpty(directories)) {
            return List.of();
        }
        return directories.stream()
                .map(this::toDirectory)
                .toList();
    }

    private DirectoryApi toDirectory(DirectoryEntity directory) {
        return DirectoryApi.builder()
                .name(directory.getName())
                .createdAt(directory.getCreatedAt())
                .modifiedAt(directory.getModifiedAt())
                .parentDirectory(directory.getParentDirectory())
                .fullPath(directory.getFullPath())
                .build();
    }

    /**
     * Produces a fractional size from a byte count, e.g. a size of 0 gives 0.0; the scale comes
     * from CONVERTER.
     */
    private Double getActualMultipartFileSize(long size) {
        return size * CONVERTER;
    }

    /**
     * Locale.US forces a dot as decimal separator so Double.valueOf in getFilesSize can read the
     * string back; "%.2f" rounds to two places.
     */
    private String getFormattedFileSize(long size) {
        Double actualFileSize = getActualMultipartFileSize(size);
        return String.format(Locale.US,"%.2f", actualFileSize);
    }

    /**
     * Parses each stored size string and adds them up; an empty list sums to 0 and gives "0.00".
     * Each term was already rounded, so the total can differ slightly from rounding the summed raw
     * sizes.
     */
    private String getFilesSize(List<FileApi> files) {
        double sum = files.stream().map(FileApi::getSize)
                .mapToDouble(Double::valueOf)
                .sum();
        return String.format(Locale.US,"%.2f", sum);
    }

    /**
     * Writes the current instant as ISO-8601 text into modifiedAt for the directory matched by
     * userName and path.
     */
    private void updateModifiedAtProperty(String userName, String path) {
        Instant now = Instant.now();
        log.info(String.format("Update folder %s for user %s", path, userName));
        directoryRepository.updateModifiedAt(userName, path, now.toString());
    }

    /**
     * The entity is created outside the lambda so its fields can be read after the save to build
     * the response. On failure the thrown StorageBadRequestException leaves this method before the
     * response is built.
     */
    private FileUploadResponseApi saveFile(FileToSaveInfo fileInfo) throws StorageBadRequestException {
        // Parsing this same string back gives the response the exact createdAt written to the
        // entity.
        String now = Instant.now().toString();
        FileEntity entity = new FileEntity();
        Try.run(() -> {
                    // The fullPath here is path + name with no extra separator, which serveFile,
                    // getFileInfo and deleteFile rebuild the same way.
                    entity.setFile(new Binary(BsonBinarySubType.BINARY, fileInfo.fileBytes()))
                            .setSize(getFormattedFileSize(fileInfo.fileSize()))
                            .setName(fileInfo.name())
                            .setCreatedAt(now)
                            .setUserName(fileInfo.userName())
                            .setParentDirectory(fileInfo.path())
                            .setFullPath(fileInfo.path() + fileInfo.name())
                            .setType(fileInfo.fileType())
                            .setPages(fileInfo.pages());
                    fileRepository.save(entity);
                })
                .onFailure(ex -> {
                    log.warn("Не удалось загрузить файл {}: {}", fileInfo.name(), ex.getMessage());
                    throw new StorageBadRequestException(String.format("Ошибка загрузки файла %s для пользователя %s", fileInfo.name(), fileInfo.userName()));
                })
                .onSuccess(ignored -> log.info("Файл успешно загружен {}, user = {}", fileInfo.name(), fileInfo.userName()));

        return FileUploadResponseApi.builder()
                .directory(entity.getParentDirectory())
                .fileName(entity.getName())
                .createdAt(Instant.parse(now))
                .size(entity.getSize())
                .pages(entity.getPages())
                .build();
    }

}
