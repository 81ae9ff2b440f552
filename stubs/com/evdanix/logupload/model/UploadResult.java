// Stand-in for the maker's log-upload module (com.evdanix.logupload): no registry serves it.
package com.evdanix.logupload.model;

public class UploadResult {
}
