package com.evnolia.openvms.netbeans.cmsprofile;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

/** The IDE's dialogs in tests: each shown descriptor is kept and answered by what the test sets. */
public class TestDialogs extends DialogDisplayer {
    public static final List<NotifyDescriptor> shown = new ArrayList<>();
    public static Function<NotifyDescriptor, Object> answer = d -> NotifyDescriptor.OK_OPTION;

    public Object notify(NotifyDescriptor descriptor) {
        shown.add(descriptor);
        return answer.apply(descriptor);
    }

    public Dialog createDialog(DialogDescriptor descriptor) {
        throw new UnsupportedOperationException("tests answer dialogs through notify");
    }
}
