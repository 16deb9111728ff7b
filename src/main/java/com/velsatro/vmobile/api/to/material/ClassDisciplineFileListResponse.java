/*
 * Describes the result of listing class discipline files: error and warning text, a success flag,
 * and a list of DisciplineFile entries. No constructor parses JSON, so every field keeps its
 * default of null, false or 0 until it is set. Each DisciplineFile pairs raw values with separate
 * display strings and keeps an array of ExternalParams beside its URL.
 */
package com.velsatro.vmobile.api.to.material;

import com.velsatro.vmobile.api.to.To;
import com.velsatro.vmobile.api.to.auth.ExternalParams;

import java.util.List;

public class ClassDisciplineFileListResponse extends To {
    /**
     * Field names start with capitals while accessors use ordinary bean names, so anything that
     * maps by field name sees Error, Success, Warning and FileList.
     */
    private String Error;
    private boolean Success;
    private String Warning;
    private List<DisciplineFile> FileList;

    public String getError() {
        return Error;
    }

    public void setError(String error) {
        Error = error;
    }

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean success) {
        Success = success;
    }

    public String getWarning() {
        return Warning;
    }

    public void setWarning(String warning) {
        Warning = warning;
    }

    /**
     * Returns the stored list itself, which is null until set, so changes made through it show up
     * in this response.
     */
    public List<DisciplineFile> getFileList() {
        return FileList;
    }

    public void setFileList(List<DisciplineFile> fileList) {
        FileList = fileList;
    }

    public static class DisciplineFile {
        private String FileId;
        private String FileName;
        private String FileNameUI;
        /**
         * FileSize holds the raw number as a long and FileSizeUI is a separate string, so setting
         * one does not update the other.
         */
        private long FileSize;
        private String ClassDisciplineCode;
        private String FileSizeUI;
        private String FileCreatedDate;
        private String FileUrl;
        /**
         * This is null until set, and the getter hands back this same array rather than a copy.
         */
        private ExternalParams[] FileUrlHeader;

        public String getFileId() {
            return FileId;
        }

        public void setFileId(String fileId) {
            FileId = fileId;
        }

        public String getFileName() {
            return FileName;
        }

        public void setFileName(String fileName) {
            FileName = fileName;
        }

        public String getFileNameUI() {
            return FileNameUI;
        }

        public void setFileNameUI(String fileNameUI) {
            FileNameUI = fileNameUI;
        }

        public long getFileSize() {
            return FileSize;
        }

        public void setFileSize(long fileSize) {
            FileSize = fileSize;
        }

        public String getClassDisciplineCode() {
            return ClassDisciplineCode;
        }

        public void setClassDisciplineCode(String classDisciplineCode) {
            ClassDisciplineCode = classDisciplineCode;
        }

        public String getFileSizeUI() {
            return FileSizeUI;
        }

        public void setFileSizeUI(String fileSizeUI) {
            FileSizeUI = fileSizeUI;
        }

        public String getFileCreatedDate() {
            return FileCreatedDate;
        }

        public void setFileCreatedDate(String fileCreatedDate) {
            FileCreatedDate = fileCreatedDate;
        }

        public String getFileUrl() {
            return FileUrl;
        }

        public void setFileUrl(String fileUrl) {
            FileUrl = fileUrl;
        }

        public ExternalParams[] getFileUrlHeader() {
            return FileUrlHeader;
        }

        public void setFileUrlHeader(ExternalParams[] fileUrlHeader) {
            FileUrlHeader = fileUrlHeader;
        }
    }
}
