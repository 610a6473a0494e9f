// Stand-in for the finance library's S3 service: keeps each object as the file <dir>/<bucket>/<key>
// under the folder set by finance.s3.local.dir, and answers file: URLs ending with the key.
package com.dortavik.finance.service.s3;

import com.amazonaws.services.s3.model.S3Object;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class LocalS3Service implements IS3Service {

  @Value("${finance.s3.local.dir:${java.io.tmpdir}/finance-s3}")
  private String dir;

  @Override
  public URL uploadFile(String bucket, InputStream in, String key) throws FileNotFoundException {
    Path file = Paths.get(dir, bucket, key);
    try {
      Files.createDirectories(file.getParent());
      Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
      return file.toUri().toURL();
    } catch (MalformedURLException e) {
      throw new IllegalStateException(e);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @Override
  public S3Object viewDocumentFromS3(String bucket, String key) {
    Path file = Paths.get(dir, bucket, key);
    if (!Files.isRegularFile(file)) {
      return null;
    }
    S3Object s3Object = new S3Object();
    s3Object.setBucketName(bucket);
    s3Object.setKey(key);
    try {
      s3Object.setObjectContent(new ByteArrayInputStream(Files.readAllBytes(file)));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return s3Object;
  }

  @Override
  public void close(S3Object s3Object) {
    if (s3Object != null) {
      try {
        s3Object.close();
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
  }
}
