package kr.co.zalsatix.cdi.sample;

import kr.co.zalsatix.cdi.annotation.Component;

/**
 * Skipped by the scan: abstract, as is the package-private HiddenPart beside it.
 */
@Component
public abstract class AbstractPart {
}

@Component
class HiddenPart {
}
