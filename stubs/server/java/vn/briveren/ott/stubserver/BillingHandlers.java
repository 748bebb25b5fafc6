// Stand-in for the app's server: wallet and leased numbers. Every user starts unpaid with a balance
// of 0: top-up, subscribing to a package and leasing or renewing a number are refused with the codes
// the app maps to "not enough money", and a bank transfer's payment page reports the transfer as not
// received. A test may make a user paid (StubServer.setPaid), and then these do their work on the
// balance. Every account has a welcome promotion. The number store offers free numbers, leased for
// a renewable period (tariff 8, the app's renewable kind); a user's leased numbers can be renamed
// (alias), made default and given back. Transactions: type 0 money in, 1 money out (the app shows
// types 1 and 2 as spent), amounts positive, times in seconds as the app reads them.
package vn.briveren.ott.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vn.briveren.ott.core.protobuf.comm.CommAccount;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommMynumber;

import static vn.briveren.ott.stubserver.StubServer.err;
import static vn.briveren.ott.stubserver.StubServer.ok;

/**
 * Binds wallet and leased-number handlers to the StubServer by opcode; they share the server's
 * State, and two maps local to register (when each user's package began, and each user's
 * promotion) are held only by the handlers' closures, so they start empty on every registration.
 * Each handler that changes money first checks the user's paid flag and then calls charge, which
 * adjusts the balance and inserts the transaction at index 0, so the list handler pages newest
 * first. Leasing takes a number out of the store and into both State.leases and the user's list.
 * Giving it back reverses that and clears it from any chat seat that used it as a temporary phone.
 */
final class BillingHandlers {

    static final String NO_MONEY = "Your balance is not enough.";
    private static final String[] PACKAGES = {"Basic: 100 free minutes and 100 SMS a month", "Plus: 500 free minutes and 500 SMS a month"};
    private static final int[] PACKAGE_FREE = {100, 500};
    private static final long[] PACKAGE_PRICE = {20_000, 50_000}; // a month
    private static final long[] CARDS = {10_000, 20_000, 50_000, 100_000, 200_000, 500_000};
    private static final CommModel.Tariff TARIFF = CommModel.Tariff.newBuilder().setId(8).setPrice(30_000).setDuration(30)
            .setDescription("30 days").build();
    private static final long DAY = 24 * 3600_000L;

    private BillingHandlers() {
    }

    static void register(StubServer s) {
        State st = s.st;
        Map<State.User, Long> subscribed = new HashMap<>();   // when the current package began
        Map<State.User, CommAccount.GetPromotionInfo.Info> promotions = new HashMap<>();
        while (st.numberStore.size() < 30) {
            String n = "8488" + st.code(7);
            if (!st.numberStore.contains(n)) {
                st.numberStore.add(n);
            }
        }

        // ---- wallet ------------------------------------------------------------------------

        s.on(248, (c, b) -> {
            CommAccount.GetAccountUpdate.Reply.Builder rep = CommAccount.GetAccountUpdate.Reply.newBuilder()
                    .setCredit(c.user.balance).setSubStatus(c.user.subscription == 0 ? 1 : 0).setFreeMixSms(0)
                    .setFreeMixCall(0).setFreeInternalSms(0).setFreeInternalCall(0).setFreeExternalSms(0)
                    .setFreeExternalCall(0).setDataVolume(0);
            if (c.user.subscription != 0) { // sub_status 0 = on, as the app reads it
                int free = PACKAGE_FREE[c.user.subscription - 1];
                long since = subscribed.getOrDefault(c.user, StubServer.now());
                rep.setCurrentService(service(c.user.subscription)).setFreeMixSms(free).setFreeMixCall(free)
                        .setSubStartDate(since).setSubEndDate(since + 30 * DAY);
            }
            return ok(CommAccount.GetAccountUpdate.iD, rep.build());
        });

        s.on(244, (c, b) -> ok(CommAccount.GetAccount.iD, CommAccount.GetAccount.Reply.getDefaultInstance()));

        // A welcome promotion, for 30 days from the first look at it.
        s.on(249, (c, b) -> ok(CommAccount.GetPromotionInfo.iD, CommAccount.GetPromotionInfo.Reply.newBuilder().setStatus(1)
                .setInfo(promotions.computeIfAbsent(c.user, u -> CommAccount.GetPromotionInfo.Info.newBuilder()
                        .setPromotionCode("WELCOME").setExpired(StubServer.now() + 30 * DAY).setFreeInternalSms(20)
                        .setFreeInternalCall(10).setFreeExternalSms(0).setFreeExternalCall(0).build())).build()));

        // The lists come back as pushes too: the app shows what the pushes carry.
        s.on(240, (c, b) -> {
            CommAccount.ListSubscription.Reply.Builder rep = CommAccount.ListSubscription.Reply.newBuilder();
            for (int i = 1; i <= PACKAGES.length; i++) {
                CommAccount.GetAccountUpdate.Service v = service(i);
                rep.addSubscriptions(CommAccount.ListSubscription.Subscription.newBuilder().setSubId(i).setName(v.getSubName())
                        .setServiceName(v.getServiceName()).setSubDescription(v.getAccountDescription()).setActive(c.user.subscription == i)
                        .setSub(true).setCanRegisterSub(c.user.subscription == 0));
            }
            s.push(c.user, CommAccount.ReceiveListSubscription.rECEIVELISTSUBSCRIPTION,
                    CommAccount.ReceiveListSubscription.newBuilder().setSubscriptions(rep).build(), null);
            return ok(CommAccount.ListSubscription.iD, rep.build());
        });

        s.on(241, (c, b) -> {
            CommAccount.ListTransaction.Request r = CommAccount.ListTransaction.Request.parseFrom(b);
            List<CommAccount.ListTransaction.Transaction> all = c.user.transactions;
            int from = Math.min(Math.max(r.getFromIndex(), 0), all.size());
            int to = Math.min(r.getToIndex() > from ? r.getToIndex() : all.size(), all.size());
            CommAccount.ListTransaction.Reply rep = CommAccount.ListTransaction.Reply.newBuilder()
                    .addAllTransactions(all.subList(from, to)).build();
            s.push(c.user, CommAccount.ReceiveListTransaction.rECEIVELISTTRANSACTION,
                    CommAccount.ReceiveListTransaction.newBuilder().setTransactions(rep).build(), null);
            return ok(CommAccount.ListTransaction.iD, rep);
        });

        // type 1 subscribe, 2 cancel; 1 = not enough money
        s.on(242, (c, b) -> {
            CommAccount.Subscribe.Request r = CommAccount.Subscribe.Request.parseFrom(b);
            if (r.getServiceId() < 1 || r.getServiceId() > PACKAGES.length) {
                return err(2);
            }
            if (r.getType() == 2) {
                if (c.user.subscription == r.getServiceId()) {
                    c.user.subscription = 0;
                }
            } else {
                if (!c.user.paid) {
                    return err(1);
                }
                c.user.subscription = r.getServiceId();
                subscribed.put(c.user, StubServer.now());
                charge(c.user, PACKAGE_PRICE[r.getServiceId() - 1], "Package " + service(r.getServiceId()).getSubName());
            }
            return ok(CommAccount.Subscribe.iD, CommAccount.Subscribe.Reply.newBuilder()
                    .setIsVinaphone(c.user.tel().equals(s.carrierTel)).build());
        });

        // type 0 scratch card (pin, serial), 1 from the main balance (price, OTP); 202 = not enough money
        s.on(243, (c, b) -> {
            CommAccount.Topup.Request r = CommAccount.Topup.Request.parseFrom(b);
            long amount;
            if (r.getType() == 0) {
                if (r.getPin().isEmpty() || r.getSerial().isEmpty()) {
                    return err(305);
                }
                amount = r.getPrice() > 0 ? r.getPrice() : CARDS[3];
            } else {
                int otp = st.checkOtp(c.user.tel(), r.getOtp());
                if (otp != 0) {
                    return err(otp == 1 ? 5 : 6);
                }
                amount = r.getPrice();
            }
            if (!c.user.paid) {
                return err(202);
            }
            charge(c.user, -amount, "Top-up");
            return ok(CommAccount.Topup.iD, CommAccount.Topup.Reply.newBuilder().setBalance(c.user.balance).setAmount(amount).build());
        });

        s.on(245, (c, b) -> ok(CommAccount.GetScTopupInfo.iD, CommAccount.GetScTopupInfo.Reply.newBuilder()
                .setActiveSctopup(true).setGuide("Scratch the card and enter its code and serial number.").build()));

        s.on(246, (c, b) -> {
            CommAccount.ListCardValue.Reply.Builder rep = CommAccount.ListCardValue.Reply.newBuilder()
                    .setNote("Transfer the amount; your balance grows once the bank confirms.");
            for (long v : CARDS) {
                rep.addValues(CommAccount.ListCardValue.CardValue.newBuilder().setValue(v).setConfirm("Top up " + v + " VND?"));
            }
            return ok(CommAccount.ListCardValue.iD, rep.build());
        });

        // Bank transfer: the payment page on the HTTP port. The bank pays for a paid user only (the
        // balance grows); for anyone else the page says that the payment was not received.
        s.on(247, (c, b) -> {
            long amount = CommAccount.GetUrlVnptPay.Request.parseFrom(b).getAmount();
            String result = "Payment not received. Your balance is unchanged.";
            if (c.user.paid) {
                charge(c.user, -amount, "Bank transfer");
                result = "Payment received. Your balance is " + c.user.balance + " VND.";
            }
            String page = "<html><body><h1>Bank transfer</h1><p>" + amount + " VND to account " + c.user.tel()
                    + "</p><p>" + result + "</p></body></html>";
            String path = st.store("pay.html", page.getBytes(StandardCharsets.UTF_8));
            return ok(CommAccount.GetUrlVnptPay.iD, CommAccount.GetUrlVnptPay.Reply.newBuilder().setUrl(s.baseUrl() + "/" + path).build());
        });

        // ---- leased numbers ------------------------------------------------------------------

        s.on(450, (c, b) -> {
            CommMynumber.GetNumberStore.Request r = CommMynumber.GetNumberStore.Request.parseFrom(b);
            String pattern = r.getPattern().replace("*", "");
            List<String> found = new ArrayList<>();
            for (String n : st.numberStore) {
                if (n.contains(pattern) && (!r.hasTariffId() || r.getTariffId() == TARIFF.getId())) {
                    found.add(n);
                }
            }
            int size = r.getSize() > 0 ? r.getSize() : found.size();
            int from = Math.min(Math.max(r.getPage(), 0) * size, found.size());
            CommMynumber.GetNumberStore.Reply.Builder rep = CommMynumber.GetNumberStore.Reply.newBuilder().setCode(0).setStatus("OK");
            for (String n : found.subList(from, Math.min(from + size, found.size()))) {
                rep.addNumberStores(CommModel.NumberStore.newBuilder().setNumber(n).setTariff(TARIFF));
            }
            return ok(CommMynumber.GetNumberStore.iD, rep.build());
        });

        s.on(451, (c, b) -> {
            CommMynumber.RandNumberStore.Reply.Builder rep = CommMynumber.RandNumberStore.Reply.newBuilder();
            if (!st.numberStore.isEmpty()) {
                String n = st.numberStore.get(st.rnd.nextInt(st.numberStore.size()));
                rep.setNumberStore(CommModel.NumberStore.newBuilder().setNumber(n).setTariff(TARIFF));
            }
            return ok(CommMynumber.RandNumberStore.iD, rep.build());
        });

        // code 0 leased, 1 not enough money, 2 not available
        s.on(452, (c, b) -> {
            String number = State.tel(CommMynumber.RegisterMyNumber.Request.parseFrom(b).getNumber());
            CommMynumber.RegisterMyNumber.Reply.Builder rep = CommMynumber.RegisterMyNumber.Reply.newBuilder();
            if (!st.numberStore.contains(number)) {
                return ok(CommMynumber.RegisterMyNumber.iD, rep.setCode(2).setStatus("This number is not available.").build());
            }
            if (!c.user.paid) {
                return ok(CommMynumber.RegisterMyNumber.iD, rep.setCode(1).setStatus(NO_MONEY).build());
            }
            charge(c.user, TARIFF.getPrice(), "Number " + number);
            CommModel.MyNumber n = lease(s, c.user, number);
            s.push(c.user, CommMynumber.ReceiveRegisterMyNumber.rECEIVEREGISTERMYNUMBER,
                    CommMynumber.ReceiveRegisterMyNumber.newBuilder().setNumber(n).build(), c.conn);
            return ok(CommMynumber.RegisterMyNumber.iD, rep.setCode(0).setStatus("OK").setNumber(n).build());
        });

        // Renewal adds a tariff period. Code 0 with the number means renewed, as for registering.
        s.on(455, (c, b) -> {
            CommModel.MyNumber n = mine(st, c, CommMynumber.RenewMyNumber.Request.parseFrom(b).getNumber());
            CommMynumber.RenewMyNumber.Reply.Builder rep = CommMynumber.RenewMyNumber.Reply.newBuilder();
            if (n == null) {
                return ok(CommMynumber.RenewMyNumber.iD, rep.setCode(2).setStatus("This number is not yours.").build());
            }
            if (!c.user.paid) {
                return ok(CommMynumber.RenewMyNumber.iD, rep.setCode(1).setStatus(NO_MONEY).build());
            }
            charge(c.user, TARIFF.getPrice(), "Renew " + n.getNumber());
            n = n.toBuilder().setExpireDate(Math.max(n.getExpireDate(), StubServer.now()) + TARIFF.getDuration() * DAY).setStatus(1).build();
            st.leases.put(n.getNumber(), n);
            s.push(c.user, CommMynumber.ReceiveRenewMynumber.rECEIVERENEWMYNUMBER,
                    CommMynumber.ReceiveRenewMynumber.newBuilder().setNumber(n).build(), c.conn);
            return ok(CommMynumber.RenewMyNumber.iD, rep.setCode(0).setStatus("OK").setNumber(n).build());
        });

        s.on(453, (c, b) -> {
            CommMynumber.UpdateMyNumber.Request r = CommMynumber.UpdateMyNumber.Request.parseFrom(b);
            CommModel.MyNumber n = mine(st, c, r.getNumber());
            CommMynumber.UpdateMyNumber.Reply.Builder rep = CommMynumber.UpdateMyNumber.Reply.newBuilder();
            if (n == null) {
                return ok(CommMynumber.UpdateMyNumber.iD, rep.setCode(1).setStatus("This number is not yours.").build());
            }
            if (r.getIsDefault()) {
                for (String other : c.user.leased) {
                    st.leases.put(other, st.leases.get(other).toBuilder().setIsDefault(false).build());
                }
                s.push(c.user, CommMynumber.ReceiveUpdateMyNumberDefault.rECEIVEUPDATEMYNUMBERDEFAULT,
                        CommMynumber.ReceiveUpdateMyNumberDefault.newBuilder().setNumber(n.getNumber()).build(), c.conn);
            }
            CommModel.MyNumber.Builder nb = n.toBuilder().setIsDefault(r.getIsDefault() || (n.getIsDefault() && !r.hasIsDefault()));
            if (r.hasAlias()) {
                nb.setAlias(r.getAlias());
                s.push(c.user, CommMynumber.ReceiveUpdateMyNumberAlias.rECEIVEUPDATEMYNUMBERALIAS,
                        CommMynumber.ReceiveUpdateMyNumberAlias.newBuilder().setNumber(n.getNumber()).setAlias(r.getAlias()).build(), c.conn);
            }
            n = nb.build();
            st.leases.put(n.getNumber(), n);
            return ok(CommMynumber.UpdateMyNumber.iD, rep.setCode(0).setStatus("OK").setNumber(n).build());
        });

        s.on(454, (c, b) -> {
            CommModel.MyNumber n = mine(st, c, CommMynumber.UnregisterMyNumber.Request.parseFrom(b).getNumber());
            CommMynumber.UnregisterMyNumber.Reply.Builder rep = CommMynumber.UnregisterMyNumber.Reply.newBuilder();
            if (n == null) {
                return ok(CommMynumber.UnregisterMyNumber.iD, rep.setCode(1).setStatus("This number is not yours.").build());
            }
            st.leases.remove(n.getNumber());
            c.user.leased.remove(n.getNumber());
            st.numberStore.add(n.getNumber());
            for (State.Chat ch : st.chats.values()) {
                State.Seat seat = ch.seats.get(c.user);
                if (seat != null && n.getNumber().equals(seat.tempPhone)) {
                    seat.tempPhone = null;
                }
            }
            s.push(c.user, CommMynumber.ReceiveUnregisterMyNumber.rECEIVEUNREGISTERMYNUMBER,
                    CommMynumber.ReceiveUnregisterMyNumber.newBuilder().setNumber(n.getNumber()).build(), c.conn);
            return ok(CommMynumber.UnregisterMyNumber.iD, rep.setCode(0).setStatus("OK").setNumber(n.getNumber()).build());
        });

        s.on(456, (c, b) -> {
            CommMynumber.GetListMyNumber.Reply.Builder rep = CommMynumber.GetListMyNumber.Reply.newBuilder();
            for (String n : c.user.leased) {
                rep.addNumber(st.leases.get(n));
            }
            return ok(CommMynumber.GetListMyNumber.iD, rep.build());
        });
    }

    private static CommAccount.GetAccountUpdate.Service service(int id) {
        String text = PACKAGES[id - 1];
        String name = text.substring(0, text.indexOf(':'));
        return CommAccount.GetAccountUpdate.Service.newBuilder().setSubId(id).setSubName(name)
                .setServiceName(name.toUpperCase()).setAccountDescription(text.substring(text.indexOf(':') + 2))
                .setCanRegisterSub(true).build();
    }

    /** Takes price from the balance (a negative price adds to it) and records the transaction. */
    private static void charge(State.User u, long price, String note) {
        u.balance -= price;
        u.transactions.add(0, CommAccount.ListTransaction.Transaction.newBuilder().setCreatedTime(StubServer.now() / 1000)
                .setType(price > 0 ? 1 : 0).setAmount(Math.abs(price)).setNote(note).build());
    }

    private static CommModel.MyNumber mine(State st, StubServer.Ctx c, String number) {
        String n = State.tel(number);
        return c.user.leased.contains(n) ? st.leases.get(n) : null;
    }

    /** Leases the number to the user for one tariff period (the first one is their default). */
    static CommModel.MyNumber lease(StubServer s, State.User u, String number) {
        String n = State.tel(number);
        s.st.numberStore.remove(n);
        long now = StubServer.now();
        CommModel.MyNumber my = CommModel.MyNumber.newBuilder().setNumber(n).setPhone(u.tel()).setAlias("").setStatus(1)
                .setTariff(TARIFF).setIsDefault(u.leased.isEmpty()).setCreateDate(now)
                .setExpireDate(now + TARIFF.getDuration() * DAY).build();
        s.st.leases.put(n, my);
        u.leased.add(n);
        return my;
    }
}
