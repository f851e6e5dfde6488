// Tests of payer types by entity key, internal account source names, and the wrapping exception.
package kd.fi.fr.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.DataStore;
import kd.fi.fr.exception.BOSException;

class EnumsTest {

    @BeforeEach
    void clearStore() {
        // Empties the store before each test so saved rows never carry over.
        DataStore.clear();
    }

    @Test
    void payerTypeByEntityKey() {
        assertSame(PayerTypeEnum.CUSTOMER, PayerTypeEnum.getValue("bd_customer"));
        assertEquals("客户", PayerTypeEnum.CUSTOMER.getTypeName());
        // An unknown key and a null key both give null rather than an exception.
        assertNull(PayerTypeEnum.getValue("bd_nosuch"));
        assertNull(PayerTypeEnum.getValue(null));
    }

    @Test
    void internalAccountSourceNames() {
        assertEquals("银行账户基础资料", InternalAccSourceEnum.BANK_ACCOUNT.getName());
        assertEquals("客商资料银行信息", InternalAccSourceEnum.BANK_MESSAGE.getName());
        // The value is the string "3", not a number.
        assertEquals("3", InternalAccSourceEnum.SELF_SELECTION.getValue());
    }

    @Test
    void bosExceptionWrapsItsCause() {
        IllegalStateException cause = new IllegalStateException("disk full");
        BOSException wrapped = new BOSException(cause);
        // The cause is kept as the same instance, not a copy.
        assertSame(cause, wrapped.getCause());
    }
}
