// Stand-in for the finance library's ImportHandlerRegistry: where handlers register for an import type.
package com.dortavik.finance.service.imports;

import com.dortavik.finance.enums.ImportType;
import com.dortavik.finance.service.ImportHandler;

public interface ImportHandlerRegistry {

  void registerHandler(ImportType importType, ImportHandler handler);
}
