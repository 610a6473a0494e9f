/*
 * Every ten minutes, retries PDF generation and upload for notes whose status and internal status
 * are both still CREATED. It sets the business context from each note's service type and passes
 * the note number to InvoiceUploadService. A note is picked again on every run for as long as both
 * statuses remain CREATED.
 */
package com.dortavik.invoicing.scheduler;

import com.dortavik.finance.context.UserContext;
import com.dortavik.finance.enums.BusinessContext;
import com.dortavik.invoicing.constants.InvoiceStatus;
import com.dortavik.invoicing.entity.mysql.Note;
import com.dortavik.invoicing.repository.mysql.NoteRepository;
import com.dortavik.invoicing.service.InvoiceUploadService;

import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class GenerateNotePdfScheduler {
  private static final Logger log =
      LoggerFactory.getLogger(GenerateNotePdfScheduler.class);

  @Autowired
  private NoteRepository noteRepository;

  @Autowired
  private InvoiceUploadService invoiceUploadService;

  /**
   * fixedDelay waits ten minutes after a run finishes, so runs never overlap.
   */
  @Scheduled(fixedDelay = 10 * 60 * 1000)
  public void generateNotePdf() {
    log.info("Started scheduler to generate Note PDFs if it failed earlier.");
    // The previous run leaves the last note's business context on the thread, so it is cleared
    // before the query.
    if (UserContext.current() != null)
      UserContext.current().setBusinessContext(null);
    List<Note> notes =
        noteRepository.findByStatusAndInternalStatus(InvoiceStatus.CREATED,
            InvoiceStatus.CREATED);
    for (Note note : notes) {
      try {
        // An unknown service type name makes valueOf throw. The catch logs it, and the loop
        // continues with the next note.
        UserContext.current()
            .setBusinessContext(BusinessContext.valueOf(note.getServiceType().name()));
        invoiceUploadService.generateNoteAndUpload(note.getNoteNumber());
      } catch (Exception e) {
        log.error("Exception occured while generating note pdf and uploading for note number: {}, " +
                "Exception stack trace: {}",
            note.getNoteNumber(), ExceptionUtils.getFullStackTrace(e));
      }
    }
    log.info("Finished scheduler to generate Note PDFs if it failed earlier.");
  }
}
